// Stand-in for the web service that the app talks to, which can't be had here: a small SOAP 1.1
// server on this machine (the JDK's HttpServer). It answers the twelve operations that the screens
// call, in whichever namespace they name, from the plain data file stubs/service-data.txt and from
// state kept in memory (OTPs, attempts, frozen accounts, the last queue entry of each booth). The
// SMS gateway is a stand-in too: the OTP is printed on this server's console.
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import security.CryptoHelper;
import soap.SoapEnvelope;

public final class SoapServiceStub {
    public static final String DATA_FILE = "stubs/service-data.txt";
    private static final String UNAUTHORIZED = "Unauthorized Access";
    private static final String NOT_FOUND = "Record Not found !!";
    private static final String INVALID = "inputNotValid";
    private static final int MAX_ATTEMPTS = 5;

    private final List<String[]> records = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Integer> attempts = new HashMap<>();
    private final Set<String> frozen = new HashSet<>();
    /** The last queue entry of each booth, by "AsmbCode|booth_no": male, female, total, time, slot. */
    private final Map<String, String[]> queues = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private SoapServiceStub(int port, String data) throws IOException {
        for (String line : data.split("\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                records.add(line.trim().split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** Starts the service on this machine; port 0 takes a free one. */
    public static SoapServiceStub start(int port, String data) throws IOException {
        return new SoapServiceStub(port, data);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : DATA_FILE;
        SoapServiceStub stub = start(port, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("SOAP service stand-in listening at " + stub.address());
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element operation = SoapEnvelope.firstElement(factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0));
            Map<String, String> params = new HashMap<>();
            for (Node child = operation.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    params.put(child.getLocalName(), child.getTextContent());
                }
            }
            String op = operation.getLocalName();
            String result = answer(op, params);
            if (result == null) {
                throw new IllegalArgumentException("unknown operation " + op);
            }
            reply = "<" + op + "Response xmlns=\"" + SoapEnvelope.escape(operation.getNamespaceURI()) + "\"><" + op
                    + "Result>" + SoapEnvelope.escape(result) + "</" + op + "Result></" + op + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + SoapEnvelope.escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SoapEnvelope.ENV
                + "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String op, Map<String, String> p) throws Exception {
        switch (op) {
            case "checkVer":
                List<String> versions = new ArrayList<>();
                for (String[] v : find("version", 1, p.get("id"))) {
                    versions.add(object("name", v[2], "code", v[3], "action", v[4]));
                }
                return array(versions);
            case "VerifyMobileBLO":
                return CryptoHelper.encrypt(verifyMobile(decrypt(p.get("mob"))));
            case "VerifyOtpBLO":
                return CryptoHelper.encrypt(verifyOtp(decrypt(p.get("otp")), decrypt(p.get("mobileNo")), null));
            case "VerifyOtpBLOagain":
                return CryptoHelper.encrypt(verifyOtp(decrypt(p.get("otp")), decrypt(p.get("mobileNo")), decrypt(p.get("val1"))));
            case "ValidateKey":
                return user(p.get("val1"), p.get("val2")) == null ? UNAUTHORIZED : "Success";
            case "SingleQueueDetail":
            case "BoothVotes":
                if (user(p.get("val"), p.get("val2")) == null) {
                    return UNAUTHORIZED;
                }
                String[] booth = booth(p.get("accode"), p.get("BoothNo"));
                String[] entry = queues.get(p.get("accode") + "|" + p.get("BoothNo"));
                if (booth == null || (op.equals("SingleQueueDetail") && entry == null)) {
                    return NOT_FOUND;
                }
                return op.equals("BoothVotes") ? array(List.of(object("total_male", booth[8], "total_female", booth[9])))
                        : array(List.of(object("QueueMale", entry[0], "QueueFemale", entry[1], "QueueTotal", entry[2],
                        "QueueTimeStamp", entry[3], "slot", entry[4], "total_male", booth[8], "total_female", booth[9])));
            case "UpdateQueue":
                return updateQueue(p);
            case "District":
                List<String> districts = new ArrayList<>();
                for (String[] d : find("district", 0, "district")) {
                    districts.add(object("DCode", d[1], "DName", d[2], "DName_Hindi", d[3]));
                }
                return array(districts);
            case "getAssembly":
                if (!digits(p.get("dcode"))) {
                    return INVALID;
                }
                List<String> assemblies = new ArrayList<>();
                for (String[] a : find("assembly", 1, p.get("dcode"))) {
                    assemblies.add(object("AsmbCode", a[2], "AsmbName", a[3], "AC_Name_UNI", a[4]));
                }
                return array(assemblies);
            case "GetBoothDistAsmb":
                if (!digits(p.get("dcode")) || !digits(p.get("accode"))) {
                    return INVALID;
                }
                List<String> booths = new ArrayList<>();
                for (String[] b : find("booth", 2, p.get("accode"))) {
                    if (b[1].equals(p.get("dcode"))) {
                        booths.add(object("booth_no", b[3], "booth_name", b[4], "booth_name_uni", b[5], "lat", b[6], "longt", b[7]));
                    }
                }
                return array(booths);
            case "SingleQueueDetailPub":
                if (!digits(p.get("BoothNo")) || !digits(p.get("accode")) || !digits(p.get("dcode"))) {
                    return INVALID;
                }
                String[] last = queues.get(p.get("accode") + "|" + p.get("BoothNo"));
                return last == null ? NOT_FOUND : array(List.of(object("QueueMale", last[0], "QueueFemale", last[1],
                        "QueueTotal", last[2], "QueueTimeStamp", last[3])));
            default:
                return null;
        }
    }

    private String verifyMobile(String mobile) {
        if (!mobile.matches("\\d{10}")) {
            return INVALID;
        }
        String[] user = userByMobile(mobile);
        if (user == null) {
            return "[]";
        }
        if (!user[2].equals("active") || frozen.contains(mobile)) {
            return "Disabled";
        }
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": your OTP is " + otp);
        return "Success";
    }

    /** VerifyOtpBLO without an api key answers the key; VerifyOtpBLOagain with it answers the profile. */
    private String verifyOtp(String otp, String mobile, String apikey) {
        if (!otp.matches("\\d{6}") || !mobile.matches("\\d{10}")) {
            return INVALID;
        }
        String[] user = userByMobile(mobile);
        if (user == null) {
            return "[]";
        }
        if (!user[2].equals("active") || frozen.contains(mobile)) {
            return "freeze";
        }
        if (!otp.equals(otps.get(mobile))) {
            int failed = attempts.merge(mobile, 1, Integer::sum);
            if (failed >= MAX_ATTEMPTS) {
                frozen.add(mobile);
                otps.remove(mobile);
                return "freeze";
            }
            return "Attempt:" + failed;
        }
        if (apikey == null) {
            return array(List.of(object("apikey", user[3])));
        }
        if (!apikey.equals(user[3])) {
            return "Failure";
        }
        otps.remove(mobile);
        attempts.remove(mobile);
        String[] district = find("district", 1, user[4]).get(0);
        String[] assembly = find("assembly", 2, user[5]).get(0);
        String[] booth = booth(user[5], user[6]);
        return array(List.of(object("DName_Hindi", district[3], "AC_Name_UNI", assembly[4], "Name_Uni", user[8],
                "Designation_Uni", user[10], "booth_name_uni", booth[5], "DName", district[2], "AsmbName", assembly[3],
                "Name", user[7], "Designation", user[9], "booth_name", booth[4], "dcode", user[4], "AsmbCode", user[5],
                "Mobile", user[1], "booth_no", user[6], "apikey", user[3])));
    }

    private String updateQueue(Map<String, String> p) throws Exception {
        String[] user = user(p.get("val"), p.get("val2"));
        if (user == null) {
            return UNAUTHORIZED;
        }
        // MobileNo comes encrypted twice: the app encrypts the mobile that it keeps encrypted.
        if (!decrypt(decrypt(p.get("MobileNo"))).equals(user[1]) || !user[4].equals(p.get("DCode"))
                || !user[5].equals(p.get("AcCode")) || !user[6].equals(p.get("BoothNo"))) {
            return "You are not authorized for this activity.";
        }
        int male, female, total;
        try {
            male = Integer.parseInt(p.get("QueueMale"));
            female = Integer.parseInt(p.get("QueueFemale"));
            total = Integer.parseInt(p.get("TotalQueue"));
        } catch (NumberFormatException e) {
            return "Record Not Updated";
        }
        if (male < 0 || female < 0 || total != male + female) {
            return "Record Not Updated";
        }
        LocalDateTime now = LocalDateTime.now();
        String slot = String.format("%02d:%s", now.getHour(), now.getMinute() < 30 ? "00" : "30");
        queues.put(user[5] + "|" + user[6], new String[]{String.valueOf(male), String.valueOf(female), String.valueOf(total),
                now.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")), slot});
        return "Record Updated sucessfully";
    }

    /** The active user whose encrypted mobile and api key these are, or null. */
    private String[] user(String encryptedMobile, String encryptedKey) throws Exception {
        String[] user = userByMobile(decrypt(encryptedMobile));
        return user != null && user[3].equals(decrypt(encryptedKey)) && user[2].equals("active")
                && !frozen.contains(user[1]) ? user : null;
    }

    private String[] userByMobile(String mobile) {
        List<String[]> users = find("user", 1, mobile);
        return users.isEmpty() ? null : users.get(0);
    }

    private String[] booth(String accode, String boothNo) {
        for (String[] r : find("booth", 2, accode)) {
            if (r[3].equals(boothNo)) {
                return r;
            }
        }
        return null;
    }

    private List<String[]> find(String kind, int field, String value) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : records) {
            if (r[0].equals(kind) && r[field].equals(value)) {
                found.add(r);
            }
        }
        return found;
    }

    private static String decrypt(String text) throws Exception {
        return text == null ? "" : CryptoHelper.decrypt(text);
    }

    private static boolean digits(String text) {
        return text != null && text.matches("\\d+");
    }

    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String array(List<String> objects) {
        return "[" + String.join(",", objects) + "]";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
