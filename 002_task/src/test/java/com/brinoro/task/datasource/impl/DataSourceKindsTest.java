/*
 * Each test builds a DataSourceModelImpl from one DataSourceInfo, whose class is named by a simple
 * name under PKG and whose properties are name/value pairs. Values are then read with
 * getParamValue, using expressions of the form "$name.method" or "$name.column.method". model
 * replaces the field on every call, so v always reads from the model built last. The tests cover
 * constant, counter, calendar, Swedish civic and organisation numbers, CSV files through both
 * readers, list and unique generators.
 */
package com.brinoro.task.datasource.impl;

import static org.junit.Assert.*;

import com.brinoro.task.datasource.DataSourceException;
import com.brinoro.task.datasource.model.DataSourceInfo;
import com.brinoro.task.datasource.model.DataSourceProperty;
import com.brinoro.task.datasource.model.ElementDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/** Each kind of parameter generator, set up from its stored properties as a loaded scenario holds it. */
public class DataSourceKindsTest {

    /**
     * The kind passed to model is appended to this prefix to form the full class name of the
     * generator.
     */
    private static final String PKG = "com.brinoro.task.datasource.dsimpl.";

    private DataSourceModelImpl model;

    /** A model holding one data source made from its info, as ParameterGeneratorDomAdapter makes it. */
    private DataSourceModelImpl model(String name, String kind, String... props) throws DataSourceException {
        DataSourceInfo dsi = new DataSourceInfo(name, PKG + kind);
        // props alternates property name and value, so it needs an even length; ("start", "5")
        // becomes one property.
        for (int i = 0; i < props.length; i += 2) dsi.addProperty(new DataSourceProperty(props[i], props[i + 1]));
        // Every source gets columns c0, c1 and c2 for field indexes 0, 1 and 2. The file tests
        // address them as $F.c1 and so on.
        for (int i = 0; i < 3; i++) dsi.addElement(new ElementDescriptor("c" + i, i));
        model = new DataSourceModelImpl();
        // The new model replaces any earlier one in the field that v reads.
        model.setDataSources(Collections.singleton(dsi));
        return model;
    }

    private String v(String var) throws DataSourceException {
        return model.getParamValue(var);
    }

    /** The Luhn rule of Swedish personal and organisation numbers over all ten digits. */
    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Digits at even positions are doubled and the digits of each product are summed. For
            // example, 7 at index 0 gives 14, which adds 1 + 4 = 5. The number passes when the
            // total is a multiple of 10.
            int p = (digits.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += p / 10 + p % 10;
        }
        return sum % 10 == 0;
    }

    @Test
    public void constant() throws Exception {
        model("C", "ConstantDataSource", "constValue", "abc");
        // For a constant, getNext gives the same value as get.
        assertEquals("abc", v("$C.getNext"));
        // constants are resolved while parsing, so they merge with the text around them
        assertArrayEquals(new Object[] {"x-abc.txt"}, model.parseVariables("x-$C.get.txt"));
    }

    @Test
    public void counter() throws Exception {
        model("N", "CounterDataSource", "start", "5", "stop", "7", "increment", "1", "formatStr", "000");
        // get before any step gives the start value, and so does the first getNext. After the stop
        // value 7 the counter wraps to 5, and getPrevious from 5 wraps back to 7.
        assertEquals("005", v("$N.get"));
        assertEquals("005", v("$N.getNext"));
        assertEquals("006", v("$N.getNext"));
        assertEquals("007", v("$N.getNext"));
        assertEquals("005", v("$N.getNext"));
        assertEquals("007", v("$N.getPrevious"));
        // A random value stays within start and stop.
        int r = Integer.parseInt(v("$N.getRandom"));
        assertTrue(r >= 5 && r <= 7);
        try {
            // An expression naming a source that is not in the model throws.
            v("$M.get");
            fail();
        } catch (DataSourceException expected) {
        }
    }

    @Test
    public void calendar() throws Exception {
        model("D", "CalendarDataSource", "dateFormat", "yyyy-MM-dd", "startTime", "2024-01-30",
                "stopTime", "2024-02-02", "increment", "1", "incrementType", "DAY");
        // Daily steps cross the month end from 2024-01-31 to 2024-02-01 and wrap to the start
        // after the stop time. getPrevious from the start wraps back to the stop time.
        assertEquals("2024-01-30", v("$D.getNext"));
        assertEquals("2024-01-31", v("$D.getNext"));
        assertEquals("2024-02-01", v("$D.getNext"));
        assertEquals("2024-02-02", v("$D.getNext"));
        assertEquals("2024-01-30", v("$D.getNext"));
        assertEquals("2024-02-02", v("$D.getPrevious"));
    }

    @Test
    public void civicNumber() throws Exception {
        model("P", "CivicRegNumberSEDataSource", "format", "yyMMddnnnn");
        String p = v("$P.get");
        // The regex allows months 01 to 12 and days 01 to 31 in the yyMMdd part. Together with the
        // Luhn check on all ten digits, this is the whole test of the number. A second get repeats
        // the same number.
        assertTrue(p, p.matches("\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{4}") && luhn(p));
        assertEquals(p, v("$P.get"));
        // With no properties the default format gives six digits, a dash and four digits.
        model("P", "CivicRegNumberSEDataSource");
        p = v("$P.getNext");
        assertTrue(p, p.matches("\\d{6}-\\d{4}") && luhn(p.replace("-", "")));
    }

    @Test
    public void organisationNumber() throws Exception {
        model("O", "OrgRegNumberSEDataSource", "groupNumber", "5", "useDash", "true");
        String o = v("$O.getNext");
        // With groupNumber 5 the first digit is 5, and the third digit is 2 to 9. useDash true
        // places the dash before the last four digits.
        assertTrue(o, o.matches("5\\d[2-9]\\d{3}-\\d{4}") && luhn(o.replace("-", "")));
        model("O", "OrgRegNumberSEDataSource", "useDash", "false");
        o = v("$O.get");
        // Without a group the first digit is any of 1, 2, 3, 5 to 9, and with useDash false there
        // is no dash.
        assertTrue(o, o.matches("[1235-9]\\d[2-9]\\d{7}") && luhn(o));
    }

    @Test
    public void fileThroughMemoryAndRandomAccessReaders() throws Exception {
        // The rows hold a separator inside quotes, doubled quotes, an empty field and a non-ASCII
        // letter, all with CRLF line ends. The large copy repeats them 2000 times.
        File[] files = smallAndLarge("name;\"x;y\";Åsa\r\n\"say \"\"hi\"\"\";;3\r\n", 2000);
        for (File f : files) {
            model("F", "FileDataSource", "path", f.getPath(), "fieldSeparator", ";");
            // Each column keeps its own position. c1 moves to row 1, whose c1 is empty, while c2
            // has not moved and still gives row 0. c0's first getPrevious gives row 0, and the
            // next wraps to the last row, which is a 'say "hi"' row in both files.
            assertEquals("x;y", v("$F.c1.getNext"));
            assertEquals("", v("$F.c1.getNext"));
            assertEquals("Åsa", v("$F.c2.get"));
            assertEquals("name", v("$F.c0.getPrevious"));
            assertEquals("say \"hi\"", v("$F.c0.getPrevious"));
            assertEquals("", v("$F.c1.get"));
            // Closed before the next file's model is built. After the loop the model still points
            // at the large file.
            model.close();
        }
        // With the large file deleted, reading from the remaining model must throw.
        files[1].delete();
        try {
            v("$F.c0.get");
            fail();
        } catch (DataSourceException expected) {
        }
    }

    /** A row with fewer fields than a column gives null for it, from both readers. */
    @Test
    public void shortRowThroughMemoryAndRandomAccessReaders() throws Exception {
        for (File f : smallAndLarge("a;b;c\r\nd;e\r\n", 3000)) {
            model("F", "FileDataSource", "path", f.getPath(), "fieldSeparator", ";");
            assertEquals("c", v("$F.c2.getNext"));
            // Row "d;e" has no third field, so c2 gives null on it.
            assertNull(v("$F.c2.getNext"));
            model.close();
        }
    }

    /** The rows once, read from memory, and repeated past 32000 bytes, read by random access. */
    private static File[] smallAndLarge(String rows, int repeat) throws IOException {
        // The 12-byte rows "a;b;c\r\nd;e\r\n" repeated 3000 times make 36000 bytes, which is past
        // the 32000 that sends a file to the random-access reader.
        File small = File.createTempFile("pgen", ".csv");
        File large = File.createTempFile("pgen", ".csv");
        small.deleteOnExit();
        large.deleteOnExit();
        Files.write(small.toPath(), rows.getBytes());
        Files.write(large.toPath(), rows.repeat(repeat).getBytes());
        return new File[] {small, large};
    }

    @Test
    public void list() throws Exception {
        // The backslash escapes a comma, so the list holds three items: a, "b,c" and d.
        model("L", "ListDataSource", "listData", "a,b\\,c,d");
        assertEquals("a", v("$L.getNext"));
        assertEquals("b,c", v("$L.getNext"));
        assertEquals("d", v("$L.getNext"));
        assertEquals("a", v("$L.getNext"));
        assertEquals("d", v("$L.getPrevious"));
        assertTrue(v("$L.getRandom").matches("a|b,c|d"));
    }

    @Test
    public void unique() throws Exception {
        model("U", "UniqueDataSource");
        String u = v("$U.get");
        // get gives a lowercase hex value in 8-4-4-4-12 groups and repeats it, while getNext makes
        // a new one.
        assertTrue(u, u.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertEquals(u, v("$U.get"));
        assertNotEquals(u, v("$U.getNext"));
    }
}
