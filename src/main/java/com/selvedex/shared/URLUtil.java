/*
 * Reads the full body of an HTTP response from a supplied connection as one UTF-8 string.
 */
package com.selvedex.shared;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class URLUtil {

    private HttpURLConnection con;

    public URLUtil(HttpURLConnection con) {
        this.con = con;
    }

    // The response body, empty when the server answers 204 No Content
    public String getResponse() throws IOException {
        // getResponseCode sends the request if it has not gone out yet, and it throws IOException
        // when the connection fails.
        if(con.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)
            return "";

        StringBuilder response = new StringBuilder();
        // readLine drops line ends, so the lines are joined with no separator. Try-with-resources
        // closes the stream even when a read fails.
        try(BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while((line = in.readLine()) != null) {
                response.append(line);
            }
        }
        return response.toString();
    }
}
