/*
 * Tests small helpers. SpinnerLoader fills a spinner from a key-to-text map followed by the rows
 * of a two-column query, then maps between keys, texts and positions. The other tests cover
 * FileUtil's size formatting, Md5Util's hash output and ImageUtil's base64 decoding on bad input.
 */
package net.dalneza.cbe.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

import net.dalneza.cbe.android.manager.db.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void spinnerLoaderPutsMapEntriesThenQueryRowsAndGivesKeys() {
        Application app = RuntimeEnvironment.getApplication();
        // The database connection is opened before the loader's query runs.
        DbManager.connect(app);
        Spinner spinner = new Spinner(app);
        SpinnerLoader loader = new SpinnerLoader(app, spinner, null);

        // LinkedHashMap keeps insertion order, so the map entries come first in the order they
        // were put, followed by the query rows in select order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("30", "1 bulan");
        map.put("90", "3 bulan");
        // In each query row the first column is the key and the second is the text: '7' with
        // 'Tujuh', and '8' with 'Delapan'.
        loader.showData(map, "SELECT '7', 'Tujuh' UNION ALL SELECT '8', 'Delapan'");

        assertEquals(4, spinner.getAdapter().getCount());
        String[] texts = { "1 bulan", "3 bulan", "Tujuh", "Delapan" };
        for (int i = 0; i < texts.length; i++)
            assertEquals(texts[i], spinner.getAdapter().getItem(i));
        // With nothing chosen yet, the first item is selected, so its key "30" is returned.
        assertEquals("30", loader.getSelectedKey());

        loader.setPositionByText("Tujuh");
        assertEquals("7", loader.getSelectedKey());
        loader.setPositionByKey("8");
        assertEquals("Delapan", loader.getSelectedValue());
    }

    @Test
    public void formatFileSizeChoosesTheUnit() {
        // The unit follows the size, each result with one decimal place: 100 stays in Bytes,
        // 512/1024 gives 0.5 KB, 1536 gives 1.5 KB and 5*1024*1024 gives 5.0 MB.
        assertEquals("100.0 Bytes", FileUtil.FormatFileSize(100));
        assertEquals("0.5 KB", FileUtil.FormatFileSize(512));
        assertEquals("1.5 KB", FileUtil.FormatFileSize(1536));
        assertEquals("5.0 MB", FileUtil.FormatFileSize(5 * 1024 * 1024));
        assertEquals("1.0 GB", FileUtil.FormatFileSize(1024 * 1024 * 1024));
    }

    @Test
    public void md5HashIsLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.Hash("abc"));
    }

    @Test
    public void base64DecodeGivesNullForNoImageText() {
        // Text that does not decode, the empty string and null all give null instead of an
        // exception.
        assertNull(ImageUtil.base64Decode("abcde"));
        assertNull(ImageUtil.base64Decode(""));
        assertNull(ImageUtil.base64Decode(null));
    }
}
