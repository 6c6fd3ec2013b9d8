/*
 * Each test drives one helper through its edge cases: DateParser for parsing, display and sorting
 * events into today, tomorrow and later days; Validator for CPF; MaskEditUtil and MaskWatcher on a
 * real AppCompatEditText fed key by key; and InternalStorage for round trips through the app's
 * context. The context is the Robolectric application, and at() builds exact local times for the
 * date checks.
 */
package br.com.welvovan.app.utils.classes;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules of the helpers the screens lean on: dates, CPF, masks and the stored objects.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void datesParseStrictlyAndShowBack() throws Exception {
        // Parsing for storage and formatting for display round-trip, so day-first input comes back
        // unchanged.
        assertEquals("05/03/1990", DateParser.parseDateToShow(DateParser.parseDateToSave("05/03/1990", "dd/MM/yyyy").getTime()));
        // Facebook's birthday comes month first.
        assertEquals("05/03/1990", DateParser.parseDateToShow(DateParser.parseDateToSave("03/05/1990", "MM/dd/yyyy").getTime()));
        // Each string must be refused: a day February lacks, month 13, trailing text, a missing
        // year, empty input and letters, so parsing is not lenient and must consume the whole
        // input.
        for (String bad : new String[]{"31/02/1990", "05/13/1990", "05/03/1990x", "05/03", "", "aa/bb/cccc"}) {
            try {
                DateParser.parseDateToSave(bad, "dd/MM/yyyy");
                // fail throws an AssertionError, which the catch below does not take, so an
                // accepted string fails the test.
                fail("accepted " + bad);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void datesShowDayMonthAndTime() {
        // 22:30 on 5 February 2024; Calendar months are zero-based, hence the FEBRUARY constant.
        long time = at(2024, Calendar.FEBRUARY, 5, 22, 30);
        // The day is zero-padded, the month is a capitalised three-letter Portuguese abbreviation
        // and the time uses the 24-hour clock.
        assertEquals(Arrays.asList("05", "FEV", "22:30"),
                Arrays.asList(DateParser.getDay(time), DateParser.getMonth(time), DateParser.getTime(time)));
    }

    @Test
    public void eventsSplitByCalendarDay() {
        Calendar today = Calendar.getInstance();
        // Midnight that starts today in local time; tomorrow and the day after are reached with
        // Calendar.add, so a day that is not 24 hours long still lands on midnight.
        long midnight = at(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(midnight);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar dayAfter = (Calendar) tomorrow.clone();
        dayAfter.add(Calendar.DAY_OF_MONTH, 1);
        List<Event> events = new ArrayList<>();
        // The mock events' own times, then the edges of each day.
        for (long time : new long[]{DateParser.getTodayTime(), DateParser.getTomorrowTime(), DateParser.getNextDaysTime(),
                midnight, tomorrow.getTimeInMillis() - 1, tomorrow.getTimeInMillis(), dayAfter.getTimeInMillis() - 1,
                dayAfter.getTimeInMillis()}) {
            Event event = new Event();
            event.startDate = time;
            events.add(event);
        }
        // Indexes 0 to 7 are the three helper times, today's midnight, today's last millisecond,
        // tomorrow's midnight, tomorrow's last millisecond and the day after's midnight: today
        // takes 0, 3 and 4, tomorrow 1, 5 and 6, later days 2 and 7, each in input order.
        assertEquals(Arrays.asList(events.get(0), events.get(3), events.get(4)), DateParser.filter(events, DateParser.getTodayEvents));
        assertEquals(Arrays.asList(events.get(1), events.get(5), events.get(6)), DateParser.filter(events, DateParser.getTomorrowEvents));
        assertEquals(Arrays.asList(events.get(2), events.get(7)), DateParser.filter(events, DateParser.getNextDaysEvents));
    }

    @Test
    public void cpfNeedsElevenDigitsNotAllEqualAndBothCheckDigits() {
        // Masked and bare forms both pass. For 529.982.247-25 the first nine digits weighted 10
        // down to 2 sum to 295, 295 mod 11 is 9 and 11 − 9 gives the first check digit 2; the ten
        // digits weighted 11 down to 2 then sum to 347, remainder 6, giving 5.
        for (String valid : new String[]{"529.982.247-25", "52998224725", "111.444.777-35", "123.456.789-09"}) {
            assertTrue(valid, Validator.isValidCpf(valid));
        }
        // -24 breaks the second check digit and -15 the first; 111.111.111-11 and 00000000000
        // satisfy both check digits and fail only for having all digits equal; then ten digits,
        // twelve digits, null and empty.
        for (String invalid : new String[]{"529.982.247-24", "529.982.247-15", "111.111.111-11", "00000000000",
                "529.982.247-2", "529.982.247-250", null, ""}) {
            assertFalse(invalid, Validator.isValidCpf(invalid));
        }
    }

    @Test
    public void masksFormatTypedTextAndTextSetByCode() {
        EditText birthday = field("##/##/####", true);
        // Nine digits go into an eight-digit mask: slashes are inserted while typing and the ninth
        // digit is dropped.
        type(birthday, "050319901");
        assertEquals("05/03/1990", birthday.getText().toString());
        birthday.getText().delete(birthday.length() - 5, birthday.length());
        assertEquals("05/03", birthday.getText().toString());
        birthday.getText().delete(birthday.length() - 1, birthday.length());
        // Two single deletes from 05/03 leave 05, so no trailing slash is left behind.
        birthday.getText().delete(birthday.length() - 1, birthday.length());
        assertEquals("05", birthday.getText().toString());
        // Text set by code passes through the same watcher and comes out masked.
        birthday.setText("05031990");
        assertEquals("05/03/1990", birthday.getText().toString());

        EditText phone = field("(##) #####-####", false);
        type(phone, "11987654321");
        assertEquals("(11) 98765-4321", phone.getText().toString());
        // Text already in the mask's shape is left as it is, not masked a second time.
        phone.setText("(11) 98765-4321");
        assertEquals("(11) 98765-4321", phone.getText().toString());
    }

    @Test
    public void storageReadsBackWhatWasWrittenAndFailsForANewKey() throws Exception {
        User user = new User();
        user.setMail("ana@example.com");
        user.setFavoriteClubs(Collections.singletonList("club1"));
        // Both a plain field and a list field survive the write and read.
        InternalStorage.writeObject(context, "user", user);
        User read = (User) InternalStorage.readObject(context, "user");
        assertEquals("ana@example.com", read.getMail());
        assertEquals(Collections.singletonList("club1"), read.getFavoriteClubs());
        // Logging out writes null over the key.
        InternalStorage.writeObject(context, "user", null);
        assertNull(InternalStorage.readObject(context, "user"));
        assertNull(InternalStorage.readObject(context, "notifications")); // never written
    }

    private EditText field(String mask, boolean throughMaskEditUtil) {
        EditText editText = new AppCompatEditText(context);
        // The flag picks which of the two mask helpers watches the field, so both are checked with
        // the same typing helper.
        editText.addTextChangedListener(throughMaskEditUtil ? MaskEditUtil.mask(editText, mask) : new MaskWatcher(mask));
        return editText;
    }

    /** Types each key at the cursor, as the keyboard does. */
    private static void type(EditText editText, String keys) {
        for (char key : keys.toCharArray()) {
            editText.getText().insert(editText.getSelectionEnd(), String.valueOf(key));
        }
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the seconds and milliseconds of the current time, which set() would keep,
        // so equal arguments always give the same instant.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }
}
