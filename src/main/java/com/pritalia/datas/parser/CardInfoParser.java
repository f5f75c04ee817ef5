/*
 * Scans the whole envelope with a namespace-aware pull parser and copies each known field into one
 * CardInfo as raw trimmed text, leaving conversion to the bean. The answer counts as a card only
 * when a cardNumber element was seen; otherwise, or on a Fault, null is returned.
 */
package com.pritalia.datas.parser;

import android.util.Xml;

import com.pritalia.datas.bean.CardInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the answer of the gift-card "consultCardInfo" SOAP call. The card's fields are looked up
 * by element name wherever they sit in the envelope: cardNumber, realTimeBalance (cents),
 * cardExpiryDate (MMYY), activated and blocked ("true"/"false").
 */
public class CardInfoParser implements Parser<CardInfo> {

    @Override
    public CardInfo parse(String content) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(content));

        // If a field appears twice, the later value overwrites the earlier one.
        CardInfo cardInfo = new CardInfo();
        boolean found = false;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("Fault".equals(name)) {
                    // A SOAP fault (unknown card...) carries no card
                    return null;
                } else if ("cardNumber".equals(name)) {
                    cardInfo.setCardNumber(parser.nextText().trim());
                    // Only cardNumber sets found, so a body holding just a balance still yields
                    // null.
                    found = true;
                } else if ("realTimeBalance".equals(name)) {
                    cardInfo.setRealTimeBalance(parser.nextText().trim());
                } else if ("cardExpiryDate".equals(name)) {
                    cardInfo.setCardExpiryDate(parser.nextText().trim());
                } else if ("activated".equals(name)) {
                    cardInfo.setActivated(parser.nextText().trim());
                } else if ("blocked".equals(name)) {
                    cardInfo.setBlocked(parser.nextText().trim());
                }
            }
            event = parser.next();
        }
        // Example: an envelope with only cardNumber and realTimeBalance gives a CardInfo whose
        // other three fields are never set here.
        return found ? cardInfo : null;
    }
}
