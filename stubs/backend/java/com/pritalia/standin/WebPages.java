/*
 * Stand-in for the web pages the app opens in its web views:
 *   GET /goldenticket?gameId=&lang=&deviceId=&ean13=   the golden-ticket game of the centre whose
 *                                                      config names that game, for that ticket
 *   GET /viewer?url=                                   the document viewer, for a page of this server
 *   GET /giftcard/panier/ajaxAddProduit.do?codeProduit=carteCadeau&qte=&montant=&libelleProduit=
 *                                                      the gift-card shop's basket with that order
 */
package com.pritalia.standin;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.pritalia.standin.MallBackend.str;

final class WebPages {

    private final MallBackend mBackend;

    WebPages(MallBackend backend) {
        mBackend = backend;
    }

    static boolean serves(List<String> path) {
        String first = path.isEmpty() ? "" : path.get(0);
        return (path.size() == 1 && (first.equals("goldenticket") || first.equals("viewer")))
                || (path.size() == 3 && first.equals("giftcard") && path.get(1).equals("panier") && path.get(2).equals("ajaxAddProduit.do"));
    }

    void handle(MallBackend.Request request) throws IOException {
        switch (request.mPath.get(0)) {
            case "goldenticket":
                goldenTicket(request);
                break;
            case "viewer":
                viewer(request);
                break;
            default:
                basket(request);
        }
    }

    private void goldenTicket(MallBackend.Request request) throws IOException {
        String game = request.param("gameId", "");
        String ticket = request.param("ean13", "");
        for (File dir : mBackend.centerDirs()) {
            JsonObject config = MallBackend.readObject(dir, "config.json");
            if (game.equals(str(config, "goldenTicketGameId")) && ticket.matches("\\d{13}")) {
                // The draw is the ticket's own: its last digit decides
                boolean won = (ticket.charAt(12) - '0') % 2 == 1;
                html(request, "Ticket d'or " + ticket, won ? "<p>Gagné ! Présentez ce ticket à l'accueil.</p>"
                        : "<p>Perdu, retentez votre chance avec un autre ticket.</p>");
                return;
            }
        }
        request.notFound();
    }

    /** Shows a page of this server (the rules documents are pages of pages.json). */
    private void viewer(MallBackend.Request request) throws IOException {
        String url = request.param("url", "");
        String prefix = request.mBase + "/pages/";
        JsonObject pages = MallBackend.readObject(mBackend.getDataDir(), "pages.json");
        String name = url.startsWith(prefix) ? URI.create(url).getPath().substring("/pages/".length()) : "";
        if (!pages.has(name)) {
            request.notFound();
            return;
        }
        JsonObject page = pages.getAsJsonObject(name);
        html(request, str(page, "title"), str(page, "body"));
    }

    private static void basket(MallBackend.Request request) throws IOException {
        int quantity = request.intParam("qte", 0);
        int amount = request.intParam("montant", 0);
        if (!"carteCadeau".equals(request.param("codeProduit", "")) || quantity < 1 || amount < 1) {
            request.send(400, "text/plain; charset=utf-8", "Commande incorrecte".getBytes(StandardCharsets.UTF_8));
            return;
        }
        html(request, "Panier", "<p>" + quantity + " × " + request.param("libelleProduit", "carte cadeau") + " de " + amount
                + " €</p><p>Total : " + quantity * amount + " €</p>");
    }

    private static void html(MallBackend.Request request, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        request.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
