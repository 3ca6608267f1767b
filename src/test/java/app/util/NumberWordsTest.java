package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberWordsTest {

    @Test
    public void englishWordsByThousands() {
        assertEquals("ZERO", NumberWords2.toWords(0));
        assertEquals("ONE THOUSAND TWO HUNDRED FIFTEEN", NumberWords2.toWords(1215));
        assertEquals("TWO MILLION THIRTY THOUSAND ONE", NumberWords2.numberToWords(2030001));
    }

    @Test
    public void laoWordsReadOneAfterHigherDigitAsEt() {
        assertEquals("ສິບເອັດ", NumberWords.toWords(11));
        assertEquals("ຊາວເອັດ", NumberWords.toWords(21));
        assertEquals("ໜຶ່ງຮ້ອຍເອັດ", NumberWords.toWords(101));
        assertEquals("ໜຶ່ງ", NumberWords.toWords(1));
    }
}
