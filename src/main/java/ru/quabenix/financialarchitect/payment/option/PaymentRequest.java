package ru.quabenix.financialarchitect.payment.option;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.util.StringUtils;

public class PaymentRequest {

    private String paymentUrl;
    private String id;
    private String secret;
    private String hash;

    public String getId() {
        return id;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getSecret() {
        return secret;
    }

    /** Compares the received hash with the MD5 of the device data and the payment URL. */
    public boolean isValid(DeviceInfo deviceInfo) {
        Map<String, String> info = deviceInfo.toMap();
        return hash.equals(StringUtils.md5(info.get("os") +
                ":" + info.get("uid") +
                ":" + paymentUrl +
                ":" + info.get("model")));
    }

    /** Reads the id and the secret from the query of the payment URL. */
    public void parseCredentials() {
        Matcher m = Pattern.compile(".*id=(\\w+).*secret=(\\w+)")
                .matcher(paymentUrl);

        if (m.matches()) {
            id = m.group(1);
            secret = m.group(2);
        }
    }

}
