/*
 * Pairs a billing response code with a message that already names the code: new IabResult(-1001,
 * "x") reads "x (response: -1001:Remote exception)", and isSuccess holds only for 0.
 */
package app.iab;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
