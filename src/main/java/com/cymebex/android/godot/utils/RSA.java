/*
 * RSA helpers built on the Java security API and Bouncy Castle's PEM classes. Keys travel as PEM
 * text, which each method parses into an X.509 public or PKCS#8 private key spec before use.
 * generateKeys creates a key pair and logs both PEM blocks. encrypt and decrypt pass Base64
 * ciphertext between a private-key operation and a public-key operation. verify checks a Base64
 * SHA1withRSA signature over UTF-8 text. All methods are static and share no state.
 */
package com.cymebex.android.godot.utils;

import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

public class RSA {
    private static final String TAG = "RSA";

    public static final String PUBLIC_KEY = "LS0tLS1CRUdJTiBQVUJMSUMgS0VZLS0tLS0NCiAgICAgICAgTUlHZk1BMEdDU3FHU0liM0RRRUJBUVVBQTRHTkFEQ0JpUUtCZ1FDMEtsS25wZW9WTU5YbkpPei9YY3hnOXpKOQ0KICAgICAgICAvVHU0Uzk1TGFVbU9RRzFxWVZiQWJVbHpoRnZKY1RlNm9vZ3RMQUtZbXFWeWtCVmpiVndQTVA4MFZSb1hHQ04xDQogICAgICAgIDl6dHRuVTVyYSt4VEVBbnkwcWVLam8rRWpBUTNVN3FVNTk1NEVPSkozc0QwNkVLcXNFaFZaRmhvNzZsQnByeUQNCiAgICAgICAgRDcvT0NEOW10ZE9mTFErQVJRSURBUUFCDQogICAgICAgIC0tLS0tRU5EIFBVQkxJQyBLRVktLS0tLQ==";

    /**
     * Puts each key's encoded bytes in its own PEM block, X.509 under 'PUBLIC KEY' and PKCS#8
     * under 'PRIVATE KEY', and sends both to the debug log; nothing is returned.
     */
    public static void generateKeys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair keyPair = gen.generateKeyPair();

        StringWriter privateKeyString = new StringWriter();
        PemWriter privateKeyWriter = new PemWriter(privateKeyString);

        StringWriter publicKeyString = new StringWriter();
        PemWriter publicKeyWriter = new PemWriter(publicKeyString);

        PemObject publicPemObject = new PemObject("PUBLIC KEY", keyPair.getPublic().getEncoded());
        PemObject privatePemObject = new PemObject("PRIVATE KEY", keyPair.getPrivate().getEncoded());


        publicKeyWriter.writeObject(publicPemObject.generate());
        privateKeyWriter.writeObject(privatePemObject.generate());

        // Closing flushes the buffered PEM writers; reading the StringWriters before this could
        // yield incomplete text.
        publicKeyWriter.close();
        privateKeyWriter.close();

        Log.d(TAG, privateKeyString.toString());
        Log.d(TAG, publicKeyString.toString());
    }

    public static String encrypt(String privateKeyString, String stringToEncrypt) throws Exception {

        StringReader reader = new StringReader(privateKeyString);
        PemReader pemReader = new PemReader(reader);
        // readPemObject returns null when the text holds no PEM block, so getContent would then
        // throw a NullPointerException.
        PemObject pemObject = pemReader.readPemObject();
        byte[] privKeyBytes = pemObject.getContent();

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privKeyBytes);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = factory.generatePrivate(keySpec);

        // Plain "RSA" takes the provider's default mode and padding, so decrypt must resolve to
        // the same transformation.
        Cipher encryptCipher = Cipher.getInstance("RSA");
        encryptCipher.init(Cipher.ENCRYPT_MODE, privateKey);

        // getBytes uses the platform default charset, and the input must fit in one RSA block or
        // doFinal throws.
        byte[] bytes = encryptCipher.doFinal(stringToEncrypt.getBytes());
        return new String(Base64.encode(bytes));
    }

    /**
     * Reverses encrypt: Base64-decodes the input and runs it through the public key, recovering
     * text that encrypt produced with the matching private key.
     */
    public static String decrypt(String publicKey, String stringToDecrypt) throws Exception {
        PemReader reader = new PemReader(new StringReader(publicKey));

        PemObject pemObject = reader.readPemObject();
        reader.close();

        X509EncodedKeySpec keySpecPublic = new X509EncodedKeySpec(pemObject.getContent());

        KeyFactory factoryPublic = KeyFactory.getInstance("RSA");
        PublicKey key = factoryPublic.generatePublic(keySpecPublic);

        Cipher decryptCipher = Cipher.getInstance("RSA");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);

        return new String(decryptCipher.doFinal(Base64.decode(stringToDecrypt)));
    }

    public static boolean verify(String data, String signature, String publicKey) throws Exception {
        PemReader reader = new PemReader(new StringReader(publicKey));

        PemObject pemObject = reader.readPemObject();
        reader.close();

        X509EncodedKeySpec keySpecPublic = new X509EncodedKeySpec(pemObject.getContent());

        KeyFactory factoryPublic = KeyFactory.getInstance("RSA");
        PublicKey key = factoryPublic.generatePublic(keySpecPublic);

        Signature sign = Signature.getInstance("SHA1withRSA");
        sign.initVerify(key);
        // The data is hashed as UTF-8, so the signer must have signed exactly these bytes,
        // including any prefix the caller adds.
        sign.update(data.getBytes(StandardCharsets.UTF_8));

        // A well-formed signature that does not match returns false; malformed Base64 throws
        // instead.
        return sign.verify(Base64.decode(signature));
    }
}
