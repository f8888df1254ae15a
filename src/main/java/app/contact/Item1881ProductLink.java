/*
 * Holds one link from the server: an icon type, a label and a URL, all read by parseJson.
 * getIconResId turns the icon type into a drawable resource by replacing hyphens with underscores
 * and matching the result exactly against a fixed list, falling back to a generic document-info
 * drawable for anything unmatched. Callers should check hasIconType before getIconResId, since the
 * lookup dereferences iconType without a null check.
 */
package app.contact;

import android.text.TextUtils;

import app.util.AndroidUtils;
import app.util.AppLogger;

import no.prisarix.app1881.R;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Holds information for a link to an external web page for an item
 */
public class Item1881ProductLink implements Serializable
{
    // Type of link determines the icon shown with the link
    private String iconType = null;
    /**
     * label and url start null and stay so until parseJson assigns them.
     */
    private String label = null;
    private String url = null;

    /**
     * Get resource id for icon to represent the link type
     */
    public int getIconResId()
    {
        // Hyphens become underscores because Android resource names cannot contain hyphens; for
        // example "icon-file-word" becomes "icon_file_word". replaceAll treats its first argument
        // as a regex, in which a lone hyphen is literal. A null iconType throws
        // NullPointerException here, and an empty one stays "" and falls through to the default.
        String iconName = iconType.replaceAll("-", "_");
        // The string switch compares with equals, so matching is exact and case-sensitive:
        // "Icon_Info" or "icon_info " with a trailing space match nothing and get the default
        // drawable.
        switch(iconName)
        {
            // Each case returns the drawable whose resource name equals the case string, so
            // supporting a new icon type needs both a drawable resource and a new case here. Case
            // order has no effect because every label is distinct.
            case "icon_file_word":
                return R.drawable.icon_file_word;
            case "icon_document":
                return R.drawable.icon_document;
            case "icon_wheelchair":
                return R.drawable.icon_wheelchair;
            case "icon_hammer_wood":
                return R.drawable.icon_hammer_wood;
            // "icon_phone_circle" is independent of plain "icon_phone", which has its own case
            // further down.
            case "icon_phone_circle":
                return R.drawable.icon_phone_circle;
            case "icon_alert":
                return R.drawable.icon_alert;
            case "icon_linkedin":
                return R.drawable.icon_linkedin;
            // Route names carry the turn in their suffix. "icon_route_slight_right",
            // "icon_route_right" and "icon_route_sharp_right" are three separate exact matches,
            // and each left variant needs its own case too.
            case "icon_route_slight_right":
                return R.drawable.icon_route_slight_right;
            case "icon_heart_outline":
                return R.drawable.icon_heart_outline;
            case "icon_factory":
                return R.drawable.icon_factory;
            // The rating names are separate exact matches: "icon_rating_aaa" here, with
            // "icon_rating_aa" and "icon_rating_a" further down. A shorter name never matches a
            // longer one by prefix.
            case "icon_rating_aaa":
                return R.drawable.icon_rating_aaa;
            case "icon_file_excel":
                return R.drawable.icon_file_excel;
            case "icon_beep":
                return R.drawable.icon_beep;
            // Both "icon_beep" and "icon_biip" are accepted, each with its own drawable, so either
            // spelling from the server resolves.
            case "icon_biip":
                return R.drawable.icon_biip;
            case "icon_boat":
                return R.drawable.icon_boat;
            case "icon_book":
                return R.drawable.icon_book;
            case "icon_cafe":
                return R.drawable.icon_cafe;
            case "icon_cake":
                return R.drawable.icon_cake;
            case "icon_coin":
                return R.drawable.icon_coin;
            case "icon_drop":
                return R.drawable.icon_drop;
            case "icon_edit":
                return R.drawable.icon_edit;
            case "icon_evil":
                return R.drawable.icon_evil;
            // Only the bare "icon_file" lands here. "icon_file_word", "icon_file_excel",
            // "icon_file_pdf" and "icon_file_zip" each have their own case, and an unlisted
            // variant such as "icon-file-txt" falls to the default, not to this one.
            case "icon_file":
                return R.drawable.icon_file;
            case "icon_fire":
                return R.drawable.icon_fire;
            case "icon_help":
                return R.drawable.icon_help;
            case "icon_info":
                return R.drawable.icon_info;
            case "icon_link":
                return R.drawable.icon_link;
            case "icon_list":
                return R.drawable.icon_list;
            case "icon_lock":
                return R.drawable.icon_lock;
            case "icon_mask":
                return R.drawable.icon_mask;
            case "icon_menu":
                return R.drawable.icon_menu;
            // A numeric suffix also comes through a hyphen: "icon-next-2" becomes "icon_next_2"
            // and takes the separate case for that name, while "icon-next" stays here.
            case "icon_next":
                return R.drawable.icon_next;
            case "icon_plus":
                return R.drawable.icon_plus;
            case "icon_road":
                return R.drawable.icon_road;
            case "icon_snow":
                return R.drawable.icon_snow;
            case "icon_star":
                return R.drawable.icon_star;
            case "icon_time":
                return R.drawable.icon_time;
            case "icon_tram":
                return R.drawable.icon_tram;
            case "icon_tree":
                return R.drawable.icon_tree;
            case "icon_user":
                return R.drawable.icon_user;
            case "icon_walk":
                return R.drawable.icon_walk;
            case "icon_youtube":
                return R.drawable.icon_youtube;
            case "icon_settings":
                return R.drawable.icon_settings;
            case "icon_twitter":
                return R.drawable.icon_twitter;
            case "icon_checkbox":
                return R.drawable.icon_checkbox;
            case "icon_graph_down":
                return R.drawable.icon_graph_down;
            case "icon_gas_station":
                return R.drawable.icon_gas_station;
            // "icon_parking" and "icon_parking_indoors" are distinct names with distinct
            // drawables.
            case "icon_parking":
                return R.drawable.icon_parking;
            case "icon_proximity":
                return R.drawable.icon_proximity;
            // "icon-route-slight-left" maps here, while "icon-route-slight-right" has its own
            // case, so left and right variants must both be listed.
            case "icon_route_slight_left":
                return R.drawable.icon_route_slight_left;
            case "icon_flag_uk":
                return R.drawable.icon_flag_uk;
            case "icon_restaurant":
                return R.drawable.icon_restaurant;
            case "icon_database":
                return R.drawable.icon_database;
            case "icon_camera":
                return R.drawable.icon_camera;
            case "icon_arrow_down":
                return R.drawable.icon_arrow_down;
            case "icon_arrow_left":
                return R.drawable.icon_arrow_left;
            case "icon_church":
                return R.drawable.icon_church;
            case "icon_message_im":
                return R.drawable.icon_message_im;
            case "icon_public_transport":
                return R.drawable.icon_public_transport;
            case "icon_flower":
                return R.drawable.icon_flower;
            case "icon_funnel":
                return R.drawable.icon_funnel;
            case "icon_bar":
                return R.drawable.icon_bar;
            case "icon_bed":
                return R.drawable.icon_bed;
            case "icon_bil":
                return R.drawable.icon_bil;
            case "icon_bus":
                return R.drawable.icon_bus;
            case "icon_faq":
                return R.drawable.icon_faq;
            case "icon_key":
                return R.drawable.icon_key;
            case "icon_map":
                return R.drawable.icon_map;
            case "icon_laptop":
                return R.drawable.icon_laptop;
            case "icon_layers":
                return R.drawable.icon_layers;
            case "icon_pinterest":
                return R.drawable.icon_pinterest;
            case "icon_mobile":
                return R.drawable.icon_mobile;
            case "icon_arrow_tri_up":
                return R.drawable.icon_arrow_tri_up;
            case "icon_next_2":
                return R.drawable.icon_next_2;
            case "icon_instagram":
                return R.drawable.icon_instagram;
            case "icon_places":
                return R.drawable.icon_places;
            case "icon_sub_info":
                return R.drawable.icon_sub_info;
            case "icon_route_continue":
                return R.drawable.icon_route_continue;
            case "icon_rocket":
                return R.drawable.icon_rocket;
            case "icon_screen":
                return R.drawable.icon_screen;
            case "icon_search":
                return R.drawable.icon_search;
            case "icon_socket":
                return R.drawable.icon_socket;
            case "icon_tablet":
                return R.drawable.icon_tablet;
            case "icon_ticket":
                return R.drawable.icon_ticket;
            case "icon_update":
                return R.drawable.icon_update;
            case "icon_logo_shape":
                return R.drawable.icon_logo_shape;
            case "icon_plus_box":
                return R.drawable.icon_plus_box;
            case "icon_rating_aa":
                return R.drawable.icon_rating_aa;
            case "icon_apple":
                return R.drawable.icon_apple;
            case "icon_books":
                return R.drawable.icon_books;
            case "icon_carte":
                return R.drawable.icon_carte;
            case "icon_clear":
                return R.drawable.icon_clear;
            case "icon_close":
                return R.drawable.icon_close;
            case "icon_email":
                return R.drawable.icon_email;
            case "icon_embed":
                return R.drawable.icon_embed;
            case "icon_files":
                return R.drawable.icon_files;
            case "icon_globe":
                return R.drawable.icon_globe;
            case "icon_graph":
                return R.drawable.icon_graph;
            case "icon_hiker":
                return R.drawable.icon_hiker;
            case "icon_homes":
                return R.drawable.icon_homes;
            case "icon_meter":
                return R.drawable.icon_meter;
            case "icon_metro":
                return R.drawable.icon_metro;
            case "icon_minus":
                return R.drawable.icon_minus;
            case "icon_phone":
                return R.drawable.icon_phone;
            case "icon_plane":
                return R.drawable.icon_plane;
            case "icon_print":
                return R.drawable.icon_print;
            case "icon_share":
                return R.drawable.icon_share;
            case "icon_skype":
                return R.drawable.icon_skype;
            case "icon_tools":
                return R.drawable.icon_tools;
            case "icon_train":
                return R.drawable.icon_train;
            case "icon_trash":
                return R.drawable.icon_trash;
            case "icon_users":
                return R.drawable.icon_users;
            case "icon_vcard":
                return R.drawable.icon_vcard;
            case "icon_waves":
                return R.drawable.icon_waves;
            case "icon_route_sharp_left":
                return R.drawable.icon_route_sharp_left;
            case "icon_arrow_tri_right":
                return R.drawable.icon_arrow_tri_right;
            case "icon_email_forward":
                return R.drawable.icon_email_forward;
            case "icon_bullhorn":
                return R.drawable.icon_bullhorn;
            case "icon_baby_pram":
                return R.drawable.icon_baby_pram;
            case "icon_arrow_up":
                return R.drawable.icon_arrow_up;
            // As with next, "icon_previous" and "icon_previous_2" are separate cases.
            case "icon_previous":
                return R.drawable.icon_previous;
            case "icon_arrow_right":
                return R.drawable.icon_arrow_right;
            case "icon_document_legal":
                return R.drawable.icon_document_legal;
            case "icon_bus_stop":
                return R.drawable.icon_bus_stop;
            case "icon_headset":
                return R.drawable.icon_headset;
            case "icon_minus_box":
                return R.drawable.icon_minus_box;
            case "icon_history":
                return R.drawable.icon_history;
            case "icon_route_right":
                return R.drawable.icon_route_right;
            case "icon_compass":
                return R.drawable.icon_compass;
            case "icon_message":
                return R.drawable.icon_message;
            case "icon_parking_indoors":
                return R.drawable.icon_parking_indoors;
            case "icon_recycle":
                return R.drawable.icon_recycle;
            case "icon_previous_2":
                return R.drawable.icon_previous_2;
            case "icon_red_cross":
                return R.drawable.icon_red_cross;
            case "icon_file_pdf":
                return R.drawable.icon_file_pdf;
            case "icon_file_zip":
                return R.drawable.icon_file_zip;
            case "icon_weather":
                return R.drawable.icon_weather;
            case "icon_windows":
                return R.drawable.icon_windows;
            case "icon_directions":
                return R.drawable.icon_directions;
            case "icon_homepage":
                return R.drawable.icon_homepage;
            case "icon_briefcase":
                return R.drawable.icon_briefcase;
            case "icon_route_sharp_right":
                return R.drawable.icon_route_sharp_right;
            case "icon_shortcut":
                return R.drawable.icon_shortcut;
            case "icon_route_roundabout":
                return R.drawable.icon_route_roundabout;
            case "icon_user_add":
                return R.drawable.icon_user_add;
            case "icon_calendar":
                return R.drawable.icon_calendar;
            case "icon_arrow_tri_down":
                return R.drawable.icon_arrow_tri_down;
            case "icon_arrow_tri_left":
                return R.drawable.icon_arrow_tri_left;
            case "icon_graph_up":
                return R.drawable.icon_graph_up;
            case "icon_route_left":
                return R.drawable.icon_route_left;
            case "icon_arrow_location":
                return R.drawable.icon_arrow_location;
            // The document variants "icon_document", "_legal", "_form", "_help" and "_news" are
            // matched individually. "icon_document_info" has no case and is reached only through
            // the default.
            case "icon_document_form":
                return R.drawable.icon_document_form;
            case "icon_document_help":
                return R.drawable.icon_document_help;
            case "icon_document_news":
                return R.drawable.icon_document_news;
            case "icon_android":
                return R.drawable.icon_android;
            case "icon_football":
                return R.drawable.icon_football;
            case "icon_spinner":
                return R.drawable.icon_spinner;
            case "icon_rating_a":
                return R.drawable.icon_rating_a;
            case "icon_google_plus":
                return R.drawable.icon_google_plus;
            case "icon_facebook":
                return R.drawable.icon_facebook;
            case "icon_credit_card":
                return R.drawable.icon_credit_card;
        }
        // Fallback for any unlisted name, including an empty icon type. "icon-document-info" has
        // no case of its own, but it still ends here and gets its matching drawable.
        return R.drawable.icon_document_info;
    }

    public String getLabel()
    {
        return label;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * True only for a non-null, non-empty icon type, which is when getIconResId can run without a
     * NullPointerException; an empty string would only yield the default icon anyway.
     */
    public boolean hasIconType()
    {
        return !TextUtils.isEmpty(iconType);
    }

    /**
     * Assigns the three fields in order and returns true. If an exception escapes, it is logged,
     * false is returned, and fields assigned before the exception keep their new values.
     */
    public boolean parseJson(JSONObject object)
    {
        try
        {
            iconType = AndroidUtils.getJsonStringOrNull(object, "IconType");
            label = AndroidUtils.getJsonStringOrNull(object, "Label");
            url = AndroidUtils.getJsonStringOrNull(object, "Url");
            return true;
        }
        catch(Exception e)
        {
            AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881ProductLink) ", e);
            return false;
        }
    }
}
