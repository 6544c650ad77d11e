package realname;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the real-name verification service, which is not part of this project. It answers
 * the SDK's POST {realName, cardNo} on 127.0.0.1 at the port of the SDK's real_name_verify_url
 * setting, computing {busCode, busMsg, data: {isOk, isJuveniles, isLimit}} from the name and the
 * ID number it is sent (GB 11643 check digit and birth date). Start: java stubs/realname/VerifyServer.java
 */
public class VerifyServer {
    public static final int PORT = 18090;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("verification stand-in on http://127.0.0.1:" + PORT + "/realname/verify");
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/realname/verify", VerifyServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer = answer(field(body, "realName"), field(body, "cardNo")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The string value of a top-level "name": "..." pair, or null when there is none. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String answer(String name, String cardNo) {
        if (name == null || name.trim().isEmpty() || cardNo == null || cardNo.trim().isEmpty()) {
            return "{\"busCode\":1001,\"busMsg\":\"姓名和身份证号不能为空\"}";
        }
        if (!cardNo.matches("\\d{17}[\\dX]")) {
            return "{\"busCode\":1002,\"busMsg\":\"身份证号格式不正确\"}";
        }
        LocalDate birth = birthDate(cardNo);
        boolean ok = birth != null && checkCode(cardNo) == cardNo.charAt(17);
        boolean minor = ok && birth.plusYears(18).isAfter(LocalDate.now());
        int juveniles = minor ? 1 : 0;
        return "{\"busCode\":0,\"busMsg\":\"\",\"data\":{\"isOk\":" + (ok ? 1 : 0)
                + ",\"isJuveniles\":" + juveniles + ",\"isLimit\":" + juveniles + "}}";
    }

    private static char checkCode(String cardNo) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (cardNo.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11);
    }

    /** The birth date in characters 7 to 14, or null when it is no real date or lies ahead. */
    private static LocalDate birthDate(String cardNo) {
        try {
            LocalDate date = LocalDate.parse(cardNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return date.isAfter(LocalDate.now()) ? null : date;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
