/*
 * Exercises DataRepository against a fresh database for each test, reading results through
 * LiveData lists that observe collects. Writes are not awaited: each check waits for the newest
 * emitted list to show the change, then inspects it. The first test covers the upsert keyed on
 * app, schema and chain, where null arguments leave stored values alone and condition arrays come
 * back as given. The second covers newest-first order, search and delete by id.
 */
package com.rendavex.transgate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.rendavex.transgate.entity.DataEntity;
import com.rendavex.transgate.entity.DataRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {
    /**
     * Built anew in setUp after the database reset, so no test sees another test's records.
     */
    private DataRepository repository;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        repository = new DataRepository(RuntimeEnvironment.getApplication());
    }

    /** Every value the LiveData has emitted, newest last. */
    private static List<List<DataEntity>> observe(LiveData<List<DataEntity>> live) {
        List<List<DataEntity>> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner, so the observer stays attached for the rest of
        // the test and keeps every emission; it is never removed.
        live.observeForever(seen::add);
        return seen;
    }

    /**
     * Saves a record for schema-1 on evm with a fixed task, account and callback URL, varying only
     * what the tests compare; the true argument is the flag later read back through getVerify.
     */
    private void save(String appId, String issuer, String host, String description, String runResult, String[] conditions) {
        repository.insertOrUpdate(appId, "schema-1", "evm", "task-1", "t-1", "0xabc", "https://dev.callback.example/callback",
                issuer, host, description, true, runResult, conditions);
    }

    @Test
    public void insertOrUpdateStoresOneRecordPerAppSchemaAndChain() throws Exception {
        List<List<DataEntity>> all = observe(repository.getAllData());
        save("app-1", "Data Source Example", "https://www.datasource.example/account", "Account age", "{\"r\":1}",
                new String[]{"Account created over a year ago", "Email address confirmed"});
        // insertOrUpdate returns nothing to wait on, so the test waits for an emission that holds
        // the one record.
        TestSupport.waitUntil(() -> !all.isEmpty() && all.get(all.size() - 1).size() == 1);
        DataEntity saved = all.get(all.size() - 1).get(0);
        // The stored date string must have the form yyyy-MM-dd HH:mm:ss; the string itself serves
        // as the failure message.
        assertTrue(saved.getDate_str(), saved.getDate_str().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(saved.getTimestamp() != null && saved.getVerify());
        assertArrayEquals(new String[]{"Account created over a year ago", "Email address confirmed"}, saved.getHrCondition());

        // same app, schema and chain: the record is updated, a null keeps the stored value
        repository.insertOrUpdate("app-1", "schema-1", "evm", "task-2", null, "0xdef", null, null, null, null, null, "{\"r\":2}", null);
        // The record count stays at 1 through an update, so the new run result is what shows that
        // this write has been emitted.
        TestSupport.waitUntil(() -> "{\"r\":2}".equals(all.get(all.size() - 1).get(0).getRun_result()));
        DataEntity updated = all.get(all.size() - 1).get(0);
        assertEquals(1, all.get(all.size() - 1).size());
        // The id is the same, so the row was updated in place rather than joined by a second
        // record.
        assertEquals(saved.getId(), updated.getId());
        assertEquals("0xdef", updated.getAccount());
        assertEquals("task-2", updated.getTask_index());
        assertEquals("Data Source Example", updated.getIssuer());
        // The null conditions argument left the two stored conditions as they were.
        assertEquals(2, updated.getHrCondition().length);
        // conditions come back as they were given, empty entries and an empty list included
        repository.insertOrUpdate("app-1", "schema-1", "evm", null, null, null, null, null, null, null, null, "{\"r\":3}",
                new String[]{"Account created over a year ago", "", ""});
        TestSupport.waitUntil(() -> "{\"r\":3}".equals(all.get(all.size() - 1).get(0).getRun_result()));
        // Trailing empty entries survive the round trip, so the three-entry array comes back with
        // all three.
        assertArrayEquals(new String[]{"Account created over a year ago", "", ""}, all.get(all.size() - 1).get(0).getHrCondition());
        // An empty array, unlike null, replaces the stored conditions and comes back empty.
        repository.insertOrUpdate("app-1", "schema-1", "evm", null, null, null, null, null, null, null, null, "{\"r\":4}", new String[0]);
        TestSupport.waitUntil(() -> "{\"r\":4}".equals(all.get(all.size() - 1).get(0).getRun_result()));
        assertArrayEquals(new String[0], all.get(all.size() - 1).get(0).getHrCondition());

        // The lookup returns a future. Chain type is part of the key, so the same app and schema
        // on tron finds nothing.
        assertEquals(1, repository.getDataByAppIdOrSchemaId("app-1", "schema-1", "evm").get().size());
        assertEquals(0, repository.getDataByAppIdOrSchemaId("app-1", "schema-1", "tron").get().size());
    }

    @Test
    public void listsNewestFirstSearchesAndDeletes() throws Exception {
        List<List<DataEntity>> all = observe(repository.getAllData());
        save("app-1", "Data Source Example", "https://www.datasource.example/account", "Account age", "{}", new String[]{"a"});
        TestSupport.waitUntil(() -> !all.isEmpty() && all.get(all.size() - 1).size() == 1);
        // Puts time between the two saves, so the newest-first order cannot depend on both records
        // getting the same time.
        Thread.sleep(5);
        // Counts the emissions so far; a larger count later shows that getAllData emitted again
        // for the second save.
        int emitted = all.size();
        save("app-2", "Shop Example", "https://shop.example/orders", "Order count", "{}", new String[]{"b"});
        TestSupport.waitUntil(() -> all.get(all.size() - 1).size() == 2);
        assertTrue("getAllData emits again after a write", all.size() > emitted);
        List<DataEntity> newestFirst = all.get(all.size() - 1);
        // The later save, app-2, must come first.
        assertEquals("Shop Example", newestFirst.get(0).getIssuer());
        assertEquals("Data Source Example", newestFirst.get(1).getIssuer());

        // Both records are saved during this test, so the year taken from one date string is
        // expected to match both.
        String year = newestFirst.get(0).getDate_str().substring(0, 4);
        // Each pair holds a search term and its expected count: part of an issuer, a host, a
        // description, the shared year, and a term that matches nothing.
        String[][] queries = {{"Source Ex", "1"}, {"shop.example", "1"}, {"Order", "1"}, {year, "2"}, {"nowhere", "0"}};
        for (String[] query : queries) {
            // Each query gets a new LiveData, which is observed until its first emission.
            List<List<DataEntity>> found = observe(repository.search(query[0]));
            TestSupport.waitUntil(() -> !found.isEmpty());
            assertEquals(query[0], Integer.parseInt(query[1]), found.get(found.size() - 1).size());
        }

        // get() waits for the delete to finish before the list is checked; the newest record, Shop
        // Example, is the one removed.
        repository.deleteById(newestFirst.get(0).getId()).get();
        TestSupport.waitUntil(() -> all.get(all.size() - 1).size() == 1);
        assertEquals("Data Source Example", all.get(all.size() - 1).get(0).getIssuer());
    }
}
