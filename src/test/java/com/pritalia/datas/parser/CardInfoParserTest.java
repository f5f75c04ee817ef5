/*
 * START and END wrap a response body in a SOAP envelope declaring the soapenv and pub prefixes,
 * and FAULT is a whole envelope holding a client fault. These constants are package-visible so
 * CardHistoryParserTest reuses them. The test checks that each cardInfo field is read, that a
 * fault gives null, and that a response with no cardInfo also gives null.
 */
package com.pritalia.datas.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritalia.datas.bean.CardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gift-card SOAP service's card-info answer as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class CardInfoParserTest {

    /**
     * START leaves Body open, so callers append a response body and then END.
     */
    static final String START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope "
            + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pub=\"urn:test\"><soapenv:Body>";
    static final String END = "</soapenv:Body></soapenv:Envelope>";
    static final String FAULT = START + "<soapenv:Fault><faultcode>soapenv:Client</faultcode>"
            + "<faultstring>Unknown card</faultstring></soapenv:Fault>" + END;

    @Test
    public void cardInfoIsReadWhereverItsFieldsSitAndAFaultOrNoCardGivesNothing() throws Exception {
        CardInfo card = new CardInfoParser().parse(START + "<pub:consultCardInfoResponse><cardInfo>"
                + "<cardNumber> 6280001234567890 </cardNumber><realTimeBalance>1910</realTimeBalance>"
                + "<cardExpiryDate>0427</cardExpiryDate><activated>true</activated><blocked>false</blocked>"
                + "</cardInfo></pub:consultCardInfoResponse>" + END);
        // The spaces around the card number are trimmed.
        assertEquals("6280001234567890", card.getCardNumber());
        assertEquals("1910", card.getRealTimeBalance());
        // "0427" is read as mmyy and shown as "04/2027".
        assertEquals("04/2027", card.getCardExpiryDate());
        assertTrue(card.isActivated());
        assertFalse(card.isBlocked());

        assertNull(new CardInfoParser().parse(FAULT));
        // A response element with no cardInfo child gives null, just like the fault.
        assertNull(new CardInfoParser().parse(START + "<pub:consultCardInfoResponse/>" + END));
    }
}
