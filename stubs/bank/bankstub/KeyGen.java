// Replacement of the bank's direct-connect server: key issue for the user, the platform and the bank.
package bankstub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;

public class KeyGen {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static void main(String[] args) throws Exception {
        write(Paths.get(args[0]));
    }

    public static void write(Path dir) throws Exception {
        Files.createDirectories(dir);
        sm2(dir, "user_sm2");
        sm2(dir, "platform_sm2");
        rsa(dir, "user_rsa");
        rsa(dir, "bank_rsa");
        put(dir.resolve("sm4.key"), randomText(16));
        put(dir.resolve("aes.key"), randomText(32));
    }

    private static void sm2(Path dir, String name) throws Exception {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(BankServer.SM2_DOMAIN, RANDOM));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        byte[] d = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD());
        byte[] q = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
        put(dir.resolve(name + ".pri"), Base64.getEncoder().encodeToString(d));
        put(dir.resolve(name + ".pub"), Base64.getEncoder().encodeToString(q));
    }

    private static void rsa(Path dir, String name) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, RANDOM);
        KeyPair pair = generator.generateKeyPair();
        put(dir.resolve(name + ".pri"), Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        put(dir.resolve(name + ".pub"), Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
    }

    private static String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return text.toString();
    }

    private static void put(Path file, String text) throws Exception {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
