// Replacement for the Branch link service (its SDK needs install-referrer, not served here):
// the referring params are the opening link's own query parameters.
package io.branch.referral;

public class BranchError {
    public final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
