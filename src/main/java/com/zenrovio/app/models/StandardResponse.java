/*
 * Minimal Gson envelope with a success flag plus error and message strings.
 */
package com.zenrovio.app.models;

public class StandardResponse {
    public boolean success; public String error; public String message;
}
