package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import bankstub.BankServer;
import bankstub.KeyGen;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;

/**
 * Starts the bank replacement in this JVM on a free loopback port with fresh keys (one bank per
 * test class), and before each test loads the shipped host settings pointed at it (SM, NORMAL).
 */
public abstract class BankTestSupport {
    protected static Path keys;
    protected static BankServer bank;

    @BeforeAll
    static void startBank() throws Exception {
        // the plug-in runs on a server whose zone is behind the bank's UTC+8
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        keys = Files.createTempDirectory("keys");
        KeyGen.write(keys);
        bank = BankServer.start(0, Paths.get("stubs/bank/bank.json"), keys);
    }

    @AfterAll
    static void stopBank() {
        bank.stop();
    }

    @BeforeEach
    void loadSettings() throws Exception {
        HostExample.load(Paths.get("stubs/host/settings.json"));
        RequestContextUtils.setBankParameter("exchangePort", String.valueOf(bank.getPort()));
        RequestContextUtils.setBankParameter("user_key_file", keys.resolve("user_sm2.pri").toString());
        RequestContextUtils.setBankParameter("platform_key_file", keys.resolve("platform_sm2.pri").toString());
        RequestContextUtils.setBankParameter("symmetric_key_file", keys.resolve("sm4.key").toString());
        RequestContextUtils.setBankParameter("bank_key_file", keys.resolve("bank_rsa.pub").toString());
    }

    /** Switches the current login to RSA signing with the AES-256 envelope. */
    protected static void useRsa() {
        RequestContextUtils.setBankParameter("sign_type", "RSA");
        RequestContextUtils.setBankParameter("user_key_file", keys.resolve("user_rsa.pri").toString());
        RequestContextUtils.setBankParameter("symmetric_key_file", keys.resolve("aes.key").toString());
    }

    /** Sets the connection mode: SAAS, NORMAL or PRE. */
    protected static void useCloud(String cloudType) {
        ObjectPropertyService.setGlobalValue("CLOUD_TYPE", cloudType);
    }
}
