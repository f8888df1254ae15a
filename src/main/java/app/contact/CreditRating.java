/*
 * Turns a rating string and description from JSON into a code of 0, 1 or 2. A label, an icon
 * resource and a Norwegian description are derived from that code through three parallel switches
 * that must stay in step. Any code other than 1 or 2 reads as the lowest grade.
 */
package app.contact;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.prisarix.app1881.R;

import org.json.JSONObject;

import app.util.AndroidUtils;
import app.util.AppLogger;

public class CreditRating  implements Serializable
{
    private byte ratingCode = 0;
    private String description = null;

    private String getRatingLabel() {
        String ratingText;
        switch (ratingCode) {
            case 1:
                ratingText = "AA";
                break;
            case 2:
                ratingText = "AAA";
                break;
            default:
                ratingText = "A";
                break;
        }

        return ratingText;
    }

    public String getCopyright() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return "Soliditet AS © " + format.format(new Date());
    }

    /**
     * Appends the description after a dash when present; for example, code 2 with "Stabil" gives
     * "AAA - Stabil". Otherwise it returns just the label.
     */
    public String getRatingText() {
        String text;

        if (!TextUtils.isEmpty(this.description))
            text = getRatingLabel() + " - " + this.description;
        else
            text = getRatingLabel();

        return text;
    }


    public int getRatingIcon() {
        int iconFileId;
        switch (ratingCode) {
            case 1:
                iconFileId = R.drawable.rating_aa;
                break;
            case 2:
                iconFileId = R.drawable.rating_aaa;
                break;
            default:
                iconFileId = R.drawable.rating_a;
                break;
        }

        return iconFileId;
    }


    public String getRatingDescription() {
        String ratingText = "";
        switch (ratingCode) {
            case 1:
                ratingText = "God kredittverdighet";
                break;
            case 2:
                ratingText = "Høyeste kredittverdighet";
                break;
            default:
                ratingText = "Kredittverdig";
                break;
        }

        return ratingText;
    }


    /**
     * Matching is exact and case-sensitive: "aaa" gives 2, "aa" gives 1, and anything else gives
     * 0. A missing or empty rating leaves the code as it was. Exceptions are logged and give
     * false.
     */
    public boolean readFromJson(JSONObject json) {
        boolean success = false;

        try {
            this.description = AndroidUtils.getJsonStringOrNull(json, "Description");
            String rating = AndroidUtils.getJsonStringOrNull(json, "Rating");

            if (!TextUtils.isEmpty(rating) && rating != null) {
                if (rating.contentEquals("aaa"))
                    this.ratingCode = 2;
                else if (rating.contentEquals("aa"))
                    this.ratingCode = 1;
                else
                    this.ratingCode = 0;
            }

            success = true;
        } catch (Exception ex) {
            AppLogger.logException("Feil oppstod ved lesing fra server: (Item1881CreditRating) ", ex);
        }

        return success;
    }


    @Override
    public String toString() {
        return getRatingText();
    }
}
