package barcode;

import android.content.Intent;

/**
 * Represents a barcode scan result.<br/>
 * Results can also be exchanged via intent.
 */
public class BarcodeResult {

    /**
     * The action string is what fromIntent checks, so toIntent and fromIntent must keep using this
     * same value.
     */
    private static final String ACTION_BARCODE_RESULT = "testing.testap.barcode.BARCODE_RESULT";
    private static final String EXTRA_BARCODE = "EXTRA_BARCODE";

    /**
     * May be null when the intent carried no extra or the decoder gave no text.
     */
    private String text;


    /**
     * Creates a barcode result form text.
     * @param text  the scan result text
     */
    public BarcodeResult(String text) {
        this.text = text;
    }


    /**
     * Initialize barcode result from intent.
     *
     * @param data the intent, usually from onActivityResult
     * @return the barcode result or null if this is no barcode result intent.
     */
    public static BarcodeResult fromIntent(Intent data) {

        // Any other action, including a null one, returns null; a null intent throws here.
        if(ACTION_BARCODE_RESULT.equals(data.getAction())) {
            // Missing extra yields a result whose text is null.
            String text = data.getStringExtra(EXTRA_BARCODE);
            return new BarcodeResult(text);

        }
        return null;
    }

    /**
     * Returns the result text.
     * @return the result text.
     */
    public String getText() {
        return text;
    }


    /**
     * Converts the result to a result intent for the activity result.
     * @return result intent
     */
    public Intent toIntent() {
        Intent intent = new Intent(ACTION_BARCODE_RESULT);
        intent.putExtra(EXTRA_BARCODE, text);
        return intent;
    }
}
