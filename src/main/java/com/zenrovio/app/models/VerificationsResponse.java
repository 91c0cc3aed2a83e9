/*
 * Gson envelope holding a list of the top-level Verification model.
 */
package com.zenrovio.app.models;

import java.util.List;

public class VerificationsResponse {
    public boolean success;
    public String error;
    public List<Verification> verifications;
}
