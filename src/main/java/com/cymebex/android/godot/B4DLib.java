/*
 * Exposes a Godot plugin call that checks a purchase signature. It prefixes the signed data with
 * the app's lower-cased package name and '$', then passes that text, the Base64 signature and an
 * embedded PEM public key to RSA.verify for a SHA1withRSA check.
 */
package com.cymebex.android.godot;

import com.cymebex.android.godot.utils.RSA;

import org.bouncycastle.util.encoders.Base64;
import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.UsedByGodot;

public class B4DLib extends GodotPlugin {
    private static final String TAG = "B4DLib";

    public B4DLib(Godot godot) {
        super(godot);
    }

    @Override
    public String getPluginName() {
        return TAG;
    }


    /**
     * Returns true only when the signature matches. A mismatch throws instead of returning false,
     * so a Godot caller sees failure as an error; a malformed key or malformed Base64 also ends in
     * an exception.
     */
    @UsedByGodot
    public boolean verifyPurchase(String signature, String signedData) throws Exception {
        String fullData = getOriginalData(signedData);
        // The decoded text is read as PEM by RSA.verify, and new String uses the platform default
        // charset.
        String publicKey = new String(Base64.decode("LS0tLS1CRUdJTiBQVUJMSUMgS0VZLS0tLS0NCiAgICAgICAgTUlHZk1BMEdDU3FHU0liM0RRRUJBUVVBQTRHTkFEQ0JpUUtCZ1FDMEtsS25wZW9WTU5YbkpPei9YY3hnOXpKOQ0KICAgICAgICAvVHU0Uzk1TGFVbU9RRzFxWVZiQWJVbHpoRnZKY1RlNm9vZ3RMQUtZbXFWeWtCVmpiVndQTVA4MFZSb1hHQ04xDQogICAgICAgIDl6dHRuVTVyYSt4VEVBbnkwcWVLam8rRWpBUTNVN3FVNTk1NEVPSkozc0QwNkVLcXNFaFZaRmhvNzZsQnByeUQNCiAgICAgICAgRDcvT0NEOW10ZE9mTFErQVJRSURBUUFCDQogICAgICAgIC0tLS0tRU5EIFBVQkxJQyBLRVktLS0tLQ=="));

        if (!RSA.verify(fullData, signature, publicKey)) {
            throw new Exception("Verify Your Purchase");
        }
        return true;
    }

    private String getPackageName() {
        return getActivity().getPackageName().toLowerCase();
    }

    // The signed payload is prefixed with the lower-cased package name and '$'
    private String getOriginalData(String signedData) {
        return getPackageName().concat("$").concat(signedData);
    }
}
