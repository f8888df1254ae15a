/*
 * Sends one fire-and-forget HTTP POST on a new background thread, with the customer value
 * URL-encoded as UTF-8 into the query string. The response is ignored, and an IOException is only
 * logged.
 */
package no.pelrirel.webatlas.android;

import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class Weblog {
	static void sendLog(String customer){
		
		class LogRequest implements Runnable {
			String customer;
			
			LogRequest(String customer){
				this.customer = customer;
			}
			
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					// String.valueOf turns a null customer into the text "null" before encoding,
					// so the request is still sent.
					HttpPost httpPost = new HttpPost("http://services.example/weblog/Log2.aspx?SERVER=WAPADSERVER&CUSTOMER=Android-" + URLEncoder.encode(String.valueOf(customer), "UTF-8") + "&WMS-REQUEST=BBOX=1,2,2,2");
					client.execute(httpPost);
				} catch(IOException ex){
					String msg =  ex.getMessage() != null ? ex.getMessage() : "An IOException occured, but no message was provided.";
					Log.d("WALib", msg);
				} finally {
					// Releases the connection, whose response is not read.
					client.getConnectionManager().shutdown();
				}
			}
			
		}
		
		new Thread(new LogRequest(customer)).start();
	}
}
