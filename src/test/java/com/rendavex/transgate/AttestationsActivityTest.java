/*
 * Runs AttestationsActivity under Robolectric against a freshly reset database and the HTTP
 * servers StandInServers starts. It checks the list of saved records, search, swipe-to-delete, row
 * taps and verification links. save writes records through DataRepository and waits until they can
 * be read back. list and assertRows wait for both the adapter and the laid-out rows to reach a
 * count before reading issuer texts. postedProof takes recorded requests until one matches.
 * Database results and HTTP replies come from other threads, so checks wait on them through
 * TestSupport.waitUntil instead of asserting at once.
 */
package com.rendavex.transgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.rendavex.transgate.entity.DataEntity;
import com.rendavex.transgate.entity.DataRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import okhttp3.mockwebserver.RecordedRequest;
import stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AttestationsActivityTest {
    /**
     * callback_url is encoded so its own ':' and '/' stay inside one parameter of the link; task-9
     * is the task id later expected as task_index.
     */
    private static final String LINK = "transgate://verify?app_id=app-1&schema_id=schema-account-age&chain_type=evm"
            + "&account=0xabc&task_id=task-9&callback_url=" + Uri.encode(StandInServers.CALLBACK_URL);

    @Before
    public void setUp() throws Exception {
        // Each test starts with an empty database.
        TestSupport.resetDatabase();
        StandInServers.start();
    }

    private static void save(String appId, String issuer, boolean verified, String runResult) throws Exception {
        DataRepository repository = new DataRepository(RuntimeEnvironment.getApplication());
        repository.insertOrUpdate(appId, "schema-account-age", "evm", "task-1", "t-1", "0xabc", StandInServers.CALLBACK_URL,
                issuer, "https://" + appId + ".example", "A proof", verified, runResult, new String[]{"First condition", "Second condition"});
        // The write is awaited by polling until a lookup by app id finds the record.
        TestSupport.waitUntil(() -> {
            try {
                return !repository.getDataByAppIdOrSchemaId(appId, "schema-account-age", "evm").get().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Thread.sleep(5); // a later record gets a later timestamp
    }

    private static RecyclerView list(AttestationsActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Both counts are needed: the adapter can already hold the new rows before layout has
        // created their views, and findViewHolderForAdapterPosition only finds laid-out rows.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static String issuerAt(RecyclerView list, int position) {
        // Needs a laid-out position; one without a view holder fails with a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.issuerTextView)).getText().toString();
    }

    private static AttestationsActivity start(Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its layout is
        // attached and measured.
        return Robolectric.buildActivity(AttestationsActivity.class, intent).setup().get();
    }

    @Test
    public void listsNewestFirstAndSearches() throws Exception {
        save("app-1", "Data Source Example", true, "{}");
        save("app-2", "Shop Example", false, null);
        AttestationsActivity activity = start(new Intent());
        RecyclerView list = list(activity, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyImageView).getVisibility());
        // app-2 was saved last, so newest-first puts it at position 0 and app-1 at position 1.
        assertEquals("Shop Example", issuerAt(list, 0));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("https://app-1.example", ((TextView) row.findViewById(R.id.siteTextView)).getText().toString());
        assertEquals("Verified", ((TextView) row.findViewById(R.id.verifyButtonTextView)).getText().toString());

        EditText search = activity.findViewById(R.id.search_edit_text);
        search.requestFocus();
        // Focusing the box shows the cancel button before any text is typed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_button).getVisibility());
        // "Source" matches only app-1's issuer, leaving one row; clearing the box brings both
        // back.
        search.setText("Source");
        list(activity, 1);
        assertEquals("Data Source Example", issuerAt(list, 0));
        search.setText("");
        list(activity, 2);
        activity.findViewById(R.id.cancel_button).performClick();
        // Cancel takes focus away from the search box.
        assertFalse(search.hasFocus());
    }

    /** Waits for the rows, then lets every query that could still answer do so, and checks them again. */
    private static void assertRows(AttestationsActivity activity, String... issuers) throws Exception {
        RecyclerView list = list(activity, issuers.length);
        // Two passes 300 ms apart catch an older query's late answer overwriting rows that passed
        // the first check.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < issuers.length; i++) {
                assertEquals(issuers[i], issuerAt(list, i));
            }
            Thread.sleep(300);
            list(activity, issuers.length);
        }
    }

    @Test
    public void afterSearchesAndAClearedBoxTheListFollowsTheRecords() throws Exception {
        save("app-1", "Alpha Bank Example", true, "{}");
        save("app-2", "Beta Telecom Example", true, "{}");
        save("app-3", "Gamma Office Example", true, "{}");
        AttestationsActivity activity = start(new Intent());
        list(activity, 3);
        EditText search = activity.findViewById(R.id.search_edit_text);
        // Several searches in a row, ending with an empty box, leave queries that may answer in
        // any order; the list must still end up showing every record.
        for (String text : new String[]{"Telecom", "office", "nothing-like-this", ""}) {
            search.setText(text);
            // Lets pending main-thread work run between keystrokes without waiting on any
            // condition.
            TestSupport.waitUntil(() -> true);
        }
        assertRows(activity, "Gamma Office Example", "Beta Telecom Example", "Alpha Bank Example");
        DataRepository repository = new DataRepository(activity);
        // Records are deleted through the repository, not the UI, so only the activity's
        // observation of the records can update the list.
        repository.deleteById(repository.getDataByAppIdOrSchemaId("app-2", "schema-account-age", "evm").get().get(0).getId()).get();
        assertRows(activity, "Gamma Office Example", "Alpha Bank Example");
        // A new record goes to the top of the unfiltered list.
        save("app-4", "Delta Shop Example", true, "{}");
        assertRows(activity, "Delta Shop Example", "Gamma Office Example", "Alpha Bank Example");
        repository.deleteById(repository.getDataByAppIdOrSchemaId("app-3", "schema-account-age", "evm").get().get(0).getId()).get();
        assertRows(activity, "Delta Shop Example", "Alpha Bank Example");
        // while a search is shown, a change to the records keeps the list filtered, whichever query answers last
        search.setText("Alpha");
        assertRows(activity, "Alpha Bank Example");
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        List<Integer> shown = new ArrayList<>();
        // Records the row count of each full refresh; every refresh while "Alpha" is typed must
        // show one row, so even a brief unfiltered list fails the test.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(adapter.getItemCount());
            }
        });
        save("app-5", "Epsilon Mail Example", true, "{}");
        // At least one refresh must follow the insert before the counts prove anything.
        TestSupport.waitUntil(() -> !shown.isEmpty());
        assertRows(activity, "Alpha Bank Example");
        // The message shows every recorded count: [1, 1] passes, [2, 1] fails.
        assertTrue(shown.toString(), shown.stream().allMatch(rows -> rows == 1));
    }

    @Test
    public void swipeLeftThenDeleteRemovesTheRecord() throws Exception {
        save("app-1", "Data Source Example", true, "{}");
        save("app-2", "Shop Example", true, "{}");
        AttestationsActivity activity = start(new Intent());
        RecyclerView list = list(activity, 2);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger starts 10 px from the right edge, halfway down row 0.
        float x = list.getWidth() - 10f;
        // the host's part: touch events, and a frame drawn after each (which draws the revealed button)
        Canvas frame = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        long down = SystemClock.uptimeMillis();
        // Step 0 presses, steps 1 to 10 each move left a twelfth of the width, and step 11 lifts
        // at the step-10 point; on a 1200 px list the finger travels 1000 px.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, action, x - Math.min(step, 10) * list.getWidth() / 12f, y, 0));
            TestSupport.waitUntil(() -> true);
            // Each frame runs SwipeHelper.onChildDraw, which is where button hit rectangles are
            // recorded; without frames the tap below would hit nothing.
            list.draw(frame);
        }
        // More frames let the swipe settle, so onSwiped has stored the row's buttons and a later
        // frame has drawn them with their hit rectangles.
        for (int i = 0; i < 50; i++) {
            TestSupport.waitUntil(() -> true);
            list.draw(frame);
        }
        long tap = SystemClock.uptimeMillis();
        // The tap lands 5 px from the right edge, inside the rightmost button; its finger-up goes
        // to SwipeHelper's touch listener, and the test expects that button to delete the row.
        list.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, list.getWidth() - 5f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, list.getWidth() - 5f, y, 0));
        list(activity, 1);
        // Row 0 was app-2, the newest, so app-1 remains and app-2's record is also gone from the
        // database.
        assertEquals("Data Source Example", issuerAt(list, 0));
        assertTrue(new DataRepository(activity).getDataByAppIdOrSchemaId("app-2", "schema-account-age", "evm").get().isEmpty());
    }

    @Test
    public void tappingARowShowsItsConditionsOrOpensVerification() throws Exception {
        save("app-1", "Data Source Example", true, "{}");
        save("app-2", "Shop Example", false, null);
        AttestationsActivity activity = start(new Intent());
        RecyclerView list = list(activity, 2);
        // Row 1 is app-1, saved as verified with a result, so its tap shows the sheet; row 0 is
        // the unverified app-2, whose tap opens HooksActivity with its ids.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        MessageSuccess sheet = (MessageSuccess) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(2, ((LinearLayout) sheet.findViewById(R.id.hrConditionLayout)).getChildCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent hooks = shadowOf(activity).getNextStartedActivity();
        assertEquals(HooksActivity.class.getName(), hooks.getComponent().getClassName());
        assertEquals("app-2", hooks.getStringExtra("app_id"));
        assertEquals("task-1", hooks.getStringExtra("task_id"));
    }

    /** The proof posted to path whose "proof" is the given one; earlier tests' requests come first. The main looper runs meanwhile. */
    private static JSONObject postedProof(String path, String proof) throws Exception {
        while (true) {
            // takeRequest blocks, so it runs off the main thread while waitUntil waits for it to
            // finish.
            CompletableFuture<RecordedRequest> next = CompletableFuture.supplyAsync(() -> {
                try {
                    return StandInServers.takeRequest();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            TestSupport.waitUntil(next::isDone);
            RecordedRequest posted = next.get();
            // Requests to other paths or carrying other proofs, such as those left by earlier
            // tests, are skipped; the loop ends only on a match.
            JSONObject body = posted.getPath().equals(path) ? JSONObject.parseObject(posted.getBody().readUtf8()) : null;
            if (body != null && proof.equals(body.getString("proof"))) {
                return body;
            }
        }
    }

    @Test
    public void verificationLinkPostsTheSavedResultOrOpensVerification() throws Exception {
        // No record exists yet, so the link opens HooksActivity with the link's own fields.
        AttestationsActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent hooks = shadowOf(activity).getNextStartedActivity();
        assertEquals(HooksActivity.class.getName(), hooks.getComponent().getClassName());
        assertEquals("schema-account-age", hooks.getStringExtra("schema_id"));
        assertEquals("0xabc", hooks.getStringExtra("account"));
        assertEquals(StandInServers.CALLBACK_URL, hooks.getStringExtra("callback_url"));

        // Removing task_id leaves an empty pair in the link; then nothing is started.
        AttestationsActivity noTask = start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK.replace("task_id=task-9", ""))));
        // The pause gives any background lookup time to finish before the test asserts that
        // nothing started.
        Thread.sleep(200);
        TestSupport.waitUntil(() -> true);
        assertNull(shadowOf(noTask).getNextStartedActivity());

        // With a saved result for app-1, the same link instead posts that proof to the callback
        // URL, with the link's task id as task_index, and shows the success sheet.
        save("app-1", "Data Source Example", true, "{\"proof\":\"p-1\"}");
        AttestationsActivity again = start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(View.GONE, again.findViewById(R.id.loading_dialog).getVisibility());
        JSONObject proof = postedProof("/callback", "p-1");
        assertEquals("task-9", proof.getString("task_index"));
        assertEquals(2, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.hrConditionLayout)).getChildCount());

        // a callback server that answers another msg than "ok": no success sheet
        new DataRepository(again).insertOrUpdate("app-1", "schema-account-age", "evm", null, null, null,
                "https://dev.sdk-backend.example/v1/sdk/rtask", null, null, null, null, "{\"proof\":\"p-2\"}", null);
        // The update is polled until the stored run_result holds the new proof.
        TestSupport.waitUntil(() -> new DataRepository(again).getDataByAppIdOrSchemaId("app-1", "schema-account-age", "evm")
                .join().get(0).getRun_result().contains("p-2"));
        // This record now points at the rtask path, whose reply hides the loading view without
        // showing the success sheet.
        AttestationsActivity refused = start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        postedProof("/v1/sdk/rtask", "p-2");
        TestSupport.waitUntil(() -> refused.findViewById(R.id.loading_dialog).getVisibility() == View.GONE);
        assertFalse(refused.messageBox.isShowing());
    }
}
