/*
 * Checks CityLookup in a Robolectric application context. It covers turning a name into a code and
 * a code back into a name, finding a province by code, and the search behind queryData. queryData
 * returns rows of AppInfo, and the ids helper gathers each entry's code from getVersionName.
 */
package sina.mobile.tianqitonghd.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sina.mobile.tianqitonghd.cache.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class CityLookupTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void namesAndIdsResolveBothWaysAtHomeAndAbroad() {
    assertEquals("CHXX0008", CityLookup.lookupCodeByName(context, "北京"));
    assertEquals("JAXX0085", CityLookup.lookupCodeByName(context, "东京"));
    // A plain code resolves to its own name, so the null second argument is not used here.
    assertEquals("东京", CityLookup.lookupByCode(context, "JAXX0085", null));
    // With "AUTOLOCATE" as the code, the name comes from the second argument, so CHXX0116 gives
    // 上海.
    assertEquals("上海", CityLookup.lookupByCode(context, "AUTOLOCATE", "CHXX0116"));
    assertEquals("广东", CityLookup.lookupProvince(context, "CHXX0037"));
    // An unknown code gives an empty province rather than an exception. An unknown name passed to
    // lookupCodeByName does throw IllegalStateException.
    assertEquals("", CityLookup.lookupProvince(context, "XXXX0000"));
    assertThrows(IllegalStateException.class, () -> CityLookup.lookupCodeByName(context, "不存在"));
  }

  @Test
  public void searchMatchesPinyinInitialsAndProvincesAndLeavesOutSavedCities() {
    // Row 0 holds the city matches: the spelling prefix "qingd" finds CHXX0110, and the initials
    // "dj" find JAXX0085.
    assertTrue(ids(CityLookup.queryData(context, new String[0], "qingd", true)[0]).contains("CHXX0110"));
    assertTrue(ids(CityLookup.queryData(context, new String[0], "dj", true)[0]).contains("JAXX0085"));
    // A code passed in the saved-cities array is left out of the results, so the same query now
    // yields no coded entries.
    assertEquals(List.of(), ids(CityLookup.queryData(context, new String[] {"CHXX0110"}, "qingd", true)[0]));

    // A province spelling adds a second row: its first entry is labelled 广东, and its cities,
    // CHXX0037 among them, follow it.
    AppInfo[][] province = CityLookup.queryData(context, new String[0], "guangdong", true);
    assertEquals("广东", province[1][0].getLabel());
    assertTrue(ids(province[1]).contains("CHXX0037"));
    // With no match at all, only one row comes back.
    assertEquals(1, CityLookup.queryData(context, new String[0], "zzzz", true).length);
  }

  private static List<String> ids(AppInfo[] row) {
    List<String> ids = new ArrayList<>();
    // Entries whose getVersionName is null carry no code and are skipped, so an empty match gives
    // an empty list.
    for (AppInfo info : row) if (info.getVersionName() != null) ids.add(info.getVersionName());
    return ids;
  }
}
