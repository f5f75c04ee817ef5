/*
 * Feeds CardHistoryParser SOAP envelopes built from CardInfoParserTest's START, END and FAULT. It
 * checks that each operation element becomes one CardHistory in document order, that an empty
 * history gives an empty list, and that a fault gives null.
 */
package com.pritalia.datas.parser;

import static com.pritalia.datas.parser.CardInfoParserTest.END;
import static com.pritalia.datas.parser.CardInfoParserTest.FAULT;
import static com.pritalia.datas.parser.CardInfoParserTest.START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pritalia.datas.bean.CardHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The gift-card SOAP service's history answer as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class CardHistoryParserTest {

    @Test
    public void historyGivesOneLinePerOperationInOrderAndAFaultGivesNothing() throws Exception {
        // Amounts are signed and in cents, and the escaped "&amp;" in a label must come back as
        // "&".
        List<CardHistory> history = new CardHistoryParser().parse(START + "<pub:consultHistoryResponse><history>"
                + "<operation><date>2024-05-03</date><label>Achat Bellerive</label><amount>-3490</amount></operation>"
                + "<operation><date>2024-01-20</date><label>Chargement &amp; bonus</label><amount>10000</amount></operation>"
                + "</history></pub:consultHistoryResponse>" + END);
        // The parsed Date is formatted back to a day so it can be compared as text. Locale.US
        // keeps the digits fixed.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        assertEquals(2, history.size());
        // -3490 reads as "-34,90", and 10000 below reads as "100,00".
        assertEquals(Arrays.asList("2024-05-03", "Achat Bellerive", "-34,90"), Arrays.asList(day.format(history.get(0).getDate()),
                history.get(0).getLabel(), history.get(0).getAmountFormatted()));
        assertEquals(Arrays.asList("2024-01-20", "Chargement & bonus", "100,00"), Arrays.asList(day.format(history.get(1).getDate()),
                history.get(1).getLabel(), history.get(1).getAmountFormatted()));

        // An empty history element gives a list of size zero, not null, which keeps it apart from
        // the fault.
        assertEquals(0, new CardHistoryParser().parse(START + "<pub:consultHistoryResponse><history/></pub:consultHistoryResponse>" + END).size());
        assertNull(new CardHistoryParser().parse(FAULT));
    }
}
