/*
 * Exception that keeps a billing response code beside its message.
 */
package billing.purchase;

public class BillingException extends RuntimeException {
    public int responseCode;
    public BillingException(int responseCode,String s) {
        super(s);
        this.responseCode=responseCode;
    }
}
