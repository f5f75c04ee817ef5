/*
 * Stand-in for the gift-card SOAP service (conf_giftcard_soap_endpoint) that Datas calls:
 * "consultCardInfo" answers the card's state and balance (the sum of its operations so far, in
 * cents) and "consultHistory" its dated operations, newest first, within beginDate/endDate when the
 * envelope gives them; an unknown card or action gets a SOAP fault (HTTP 500). The cards are in
 * data/giftcards.json; the answers are read by CardInfoParser and CardHistoryParser.
 */
package com.pritalia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import static com.pritalia.standin.MallBackend.array;
import static com.pritalia.standin.MallBackend.date;
import static com.pritalia.standin.MallBackend.str;

final class GiftCardSoap {

    private static final String ENVELOPE_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
            + "xmlns:pub=\"urn:standin:giftcard\"><soapenv:Body>";
    private static final String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final MallBackend mBackend;

    GiftCardSoap(MallBackend backend) {
        mBackend = backend;
    }

    void handle(MallBackend.Request request) throws IOException {
        if (!"POST".equals(request.mMethod)) {
            request.notFound();
            return;
        }
        Document envelope;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(new InputSource(new StringReader(request.body())));
        } catch (Exception e) {
            fault(request, "soapenv:Client", "Unreadable envelope");
            return;
        }
        String action = action(request, envelope);
        String number = text(envelope, "cardNumber");
        JsonObject card = findCard(number);
        if (card == null) {
            fault(request, "soapenv:Client", "Unknown card " + number);
        } else if ("consultCardInfo".equals(action)) {
            cardInfo(request, card);
        } else if ("consultHistory".equals(action)) {
            history(request, card, day(text(envelope, "beginDate")), day(text(envelope, "endDate")));
        } else {
            fault(request, "soapenv:Client", "Unknown action " + action);
        }
    }

    /** The action named by the SOAPAction header's last part, else by the body's operation. */
    private static String action(MallBackend.Request request, Document envelope) {
        String header = request.mExchange.getRequestHeaders().getFirst("SOAPAction");
        if (header != null && !header.replace("\"", "").isEmpty()) {
            String action = header.replace("\"", "");
            return action.substring(action.lastIndexOf('/') + 1);
        }
        NodeList bodies = envelope.getElementsByTagNameNS("*", "Body");
        if (bodies.getLength() > 0) {
            for (org.w3c.dom.Node child = bodies.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    return child.getLocalName();
                }
            }
        }
        return null;
    }

    private static String text(Document document, String localName) {
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    private static LocalDate day(String value) {
        try {
            return value == null || value.isEmpty() ? null : LocalDate.parse(value, DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject findCard(String number) throws IOException {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[\\s-]", "");
        for (JsonElement card : MallBackend.readArray(mBackend.getDataDir(), "giftcards.json")) {
            if (digits.equals(str(card.getAsJsonObject(), "cardNumber"))) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    /** The card's operations up to today, newest first. */
    private static List<JsonObject> operations(JsonObject card) {
        List<JsonObject> operations = new ArrayList<>();
        for (JsonElement element : array(card, "history")) {
            JsonObject operation = element.getAsJsonObject();
            LocalDateTime when = date(operation, "date");
            if (when != null && !when.toLocalDate().isAfter(LocalDate.now())) {
                operations.add(operation);
            }
        }
        operations.sort(Comparator.comparing((JsonObject operation) -> date(operation, "date")).reversed());
        return operations;
    }

    private void cardInfo(MallBackend.Request request, JsonObject card) throws IOException {
        long balance = 0;
        for (JsonObject operation : operations(card)) {
            balance += Long.parseLong(str(operation, "amount"));
        }
        LocalDateTime expiry = date(card, "_expiry");
        String xml = "<pub:consultCardInfoResponse><cardInfo>"
                + element("cardNumber", str(card, "cardNumber"))
                + element("realTimeBalance", String.valueOf(balance))
                + element("cardExpiryDate", expiry != null ? expiry.format(DateTimeFormatter.ofPattern("MMyy")) : str(card, "_expiry"))
                + element("activated", String.valueOf(MallBackend.isSet(card, "activated")))
                + element("blocked", String.valueOf(MallBackend.isSet(card, "blocked")))
                + "</cardInfo></pub:consultCardInfoResponse>";
        send(request, 200, xml);
    }

    private void history(MallBackend.Request request, JsonObject card, LocalDate begin, LocalDate end) throws IOException {
        StringBuilder xml = new StringBuilder("<pub:consultHistoryResponse><history>");
        for (JsonObject operation : operations(card)) {
            LocalDate day = date(operation, "date").toLocalDate();
            if ((begin != null && day.isBefore(begin)) || (end != null && day.isAfter(end))) {
                continue;
            }
            xml.append("<operation>").append(element("date", day.format(DAY)))
                    .append(element("label", str(operation, "label")))
                    .append(element("amount", str(operation, "amount"))).append("</operation>");
        }
        xml.append("</history></pub:consultHistoryResponse>");
        send(request, 200, xml.toString());
    }

    private static void fault(MallBackend.Request request, String code, String message) throws IOException {
        send(request, 500, "<soapenv:Fault>" + element("faultcode", code) + element("faultstring", message) + "</soapenv:Fault>");
    }

    private static String element(String name, String value) {
        String escaped = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    private static void send(MallBackend.Request request, int status, String body) throws IOException {
        request.send(status, "text/xml; charset=utf-8", (ENVELOPE_START + body + ENVELOPE_END).getBytes(StandardCharsets.UTF_8));
    }
}
