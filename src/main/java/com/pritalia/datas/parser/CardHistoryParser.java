/*
 * Streams the SOAP answer with a namespace-aware pull parser and builds one CardHistory per
 * operation element, adding it to the result when that element closes. Child fields are read only
 * while an operation is open, so date, label or amount tags elsewhere are ignored. A Fault
 * anywhere makes the whole answer null rather than a partial list.
 */
package com.pritalia.datas.parser;

import android.util.Xml;

import com.pritalia.datas.bean.CardHistory;
import com.pritalia.helper.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the answer of the gift-card "consultHistory" SOAP call: one "operation" element per line,
 * holding date (yyyy-MM-dd, as in the request), label and amount (cents, negative for a payment).
 */
public class CardHistoryParser implements Parser<List<CardHistory>> {
    private static final Logger LOGGER = Logger.getLogger(CardHistoryParser.class);

    @Override
    public List<CardHistory> parse(String content) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing on, getName returns local names, so a prefixed "soap:Fault" is
        // still matched as "Fault".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(content));

        // Created on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<CardHistory> histories = new ArrayList<>();
        CardHistory current = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("Fault".equals(name)) {
                    return null;
                } else if ("operation".equals(name)) {
                    current = new CardHistory();
                } else if (current != null && "date".equals(name)) {
                    // nextText leaves the parser on the element's END_TAG, so the following next()
                    // carries on after it.
                    String date = parser.nextText().trim();
                    try {
                        current.setDate(dateFormat.parse(date));
                    } catch (ParseException e) {
                        LOGGER.w("Unreadable operation date " + date);
                    }
                } else if (current != null && "label".equals(name)) {
                    current.setLabel(parser.nextText().trim());
                } else if (current != null && "amount".equals(name)) {
                    current.setAmount(parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG && "operation".equals(parser.getName()) && current != null) {
                histories.add(current);
                current = null;
            }
            event = parser.next();
        }
        return histories;
    }
}
