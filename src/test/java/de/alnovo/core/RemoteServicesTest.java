/*
 * Checks the update notice and the login security against a local HTTP server. The server is
 * started once per class on a free loopback port, and config() points update-checker.url and
 * security.api-url at it. /version returns the latest field, and /json/ followed by an address
 * returns canned JSON with a country and a proxy flag, or a fail status for any other address.
 * settle() waits for async work and then ticks, so results handed back to the server thread are
 * applied before asserts.
 */
package de.alnovo.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** Update notice and login security against a local HTTP server standing in for the web services. */
class RemoteServicesTest extends ServerTest {

    private static HttpServer http;
    /**
     * Volatile because the HTTP handler threads read it while a test writes it.
     */
    private static volatile String latest = "99.1";

    @BeforeAll
    static void startHttp() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 0 leaves the default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version", ex -> answer(ex, latest));
        // answers as the geo-IP service does, by the address in the path
        http.createContext("/json/", ex -> answer(ex, switch (ex.getRequestURI().getPath().substring(6)) {
            case "10.0.0.1" -> "{\"status\":\"success\",\"countryCode\":\"DE\",\"proxy\":true,\"hosting\":false}";
            case "10.0.0.2" -> "{\"status\":\"success\",\"countryCode\":\"US\",\"proxy\":false,\"hosting\":false}";
            case "10.0.0.3" -> "{\"status\":\"success\",\"countryCode\":\"AT\",\"proxy\":false,\"hosting\":false}";
            default -> "{\"status\":\"fail\"}";
        }));
        http.start();
    }

    private static void answer(HttpExchange ex, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // The length sent is the count of UTF-8 bytes, not of characters, so the body is written
        // as a fixed-length response.
        ex.sendResponseHeaders(200, b.length);
        // Closing the body stream ends the exchange.
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    @AfterAll
    static void stopHttp() {
        http.stop(0);
    }

    @Override
    protected Map<String, Object> config() {
        // The base uses the port actually bound, which @BeforeAll has set before config() is
        // called.
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        return Map.of("update-checker.url", base + "/version", "security.api-url", base + "/json/");
    }

    private void settle() {
        server.waitForAsync();
        // Two ticks let the work queued from async tasks onto the server thread run.
        exec("tick 2");
    }

    @Test
    void newerVersionIsAnnouncedToAdminsOnly() {
        settle();
        StandinPlayer admin = join("Admin", true);
        assertTrue(said(admin).contains("Ein neues Update für AlnoVo ist verfügbar!"), said(admin));
        // The local 1.0.0 is compared with the remote 99.1.
        assertTrue(said(admin).contains("Version: 1.0.0 » 99.1"), said(admin));
        assertTrue(said(admin).contains("Hier klicken zum Herunterladen"), said(admin));
        StandinPlayer guest = join("Guest", false);
        assertFalse(said(guest).contains("Update"), said(guest));
        // the same or an older remote version is no update
        latest = "1.0";
        // restart() runs the check again against the new remote value "1.0".
        restart();
        settle();
        assertFalse(said(join("Admin2", true)).contains("Update"));
        // latest is static, so it is set back for the tests that follow.
        latest = "99.1";
    }

    @Test
    void loginsAreRefusedForProxiesAndForeignCountries() {
        String out = exec("join Vpn 10.0.0.1");
        assertTrue(out.contains("Vpn was refused: VPN/Proxy-Verbindungen sind nicht erlaubt!"), out);
        out = exec("join Ami 10.0.0.2");
        assertTrue(out.contains("Ami was refused: Verbindungen aus deinem Land (US) sind nicht erlaubt!"), out);
        assertNull(server.getPlayerExact("Vpn"));
        exec("join Ok 10.0.0.3");
        assertNotNull(server.getPlayerExact("Ok"));
        // a failed lookup lets the player in
        exec("join Lost 10.0.0.9");
        assertNotNull(server.getPlayerExact("Lost"));
    }

    @Test
    void bypassNodeAdmitsAVpnAddress() {
        // An explicit true grants the bypass node; Eve below gets it as false and is still
        // refused.
        exec("perm Boss alnovo.security.bypass true");
        exec("join Boss 10.0.0.1");
        assertNotNull(server.getPlayerExact("Boss"));
        exec("perm Eve alnovo.security.bypass false");
        assertTrue(exec("join Eve 10.0.0.1").contains("Eve was refused: VPN/Proxy-Verbindungen sind nicht erlaubt!"));
    }

    @Test
    void switchedOffBlockersLetEveryoneIn() {
        // The in-memory config is changed without a reload, and the next login uses it. The DE
        // address now passes, because only the VPN check rejected it.
        server.getPlugin().getConfig().set("security.vpn-blocker.enabled", false);
        exec("join Vpn 10.0.0.1");
        assertNotNull(server.getPlayerExact("Vpn"));
        server.getPlugin().getConfig().set("security.country-blocker.enabled", false);
        exec("join Ami 10.0.0.2");
        assertNotNull(server.getPlayerExact("Ami"));
    }
}
