package com.cymebex.android.godot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RSATest {
    // The pair that RSA.generateKeys() logs: {private key PEM, public key PEM}
    public static String[] newPair() throws Exception {
        ShadowLog.clear();
        RSA.generateKeys();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RSA");
        return new String[] {logs.get(0).msg, logs.get(1).msg};
    }

    public static String sign(String privateKey, String data) throws Exception {
        byte[] der = new PemReader(new StringReader(privateKey)).readPemObject().getContent();
        Signature sign = Signature.getInstance("SHA1withRSA");
        sign.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
        sign.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.toBase64String(sign.sign());
    }

    @Test
    public void generatedPairEncryptsAndDecrypts() throws Exception {
        String[] pair = newPair();
        assertTrue(pair[0].startsWith("-----BEGIN PRIVATE KEY-----"));
        assertTrue(pair[1].startsWith("-----BEGIN PUBLIC KEY-----"));
        assertEquals("a secret", RSA.decrypt(pair[1], RSA.encrypt(pair[0], "a secret")));
    }

    @Test
    public void verifyAcceptsOnlyTheSignedData() throws Exception {
        String[] pair = newPair();
        String signature = sign(pair[0], "data");
        assertTrue(RSA.verify("data", signature, pair[1]));
        assertFalse(RSA.verify("other data", signature, pair[1]));
    }

    @Test
    public void decryptWithAnotherPairsKeyThrows() throws Exception {
        String encrypted = RSA.encrypt(newPair()[0], "a secret");
        String otherPublicKey = newPair()[1];
        assertThrows(Exception.class, () -> RSA.decrypt(otherPublicKey, encrypted));
    }
}
