/*
 * Exercises the candidate offer salary form through an ExampleHost built from
 * example/candidate/data.json, checking logged lines, header values and hcdm_candidatebill rows in
 * MemoryDB. OPEN_NEW opens offer OF-1, which has no stored bill, with personnel organisation 900.
 * Offer OF-2 already has bill 81, and OF-4 is opened without a personnel organisation. Most tests
 * set the salary structure first, since rows, lookups and totals follow from it.
 */
package kd.swc.hcdm.formplugin.candidate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryDB;
import kd.bos.orm.query.QFilter;
import kd.example.ExampleHost;

/** Drives the candidate offer form through the example host on the example's data. */
class CandidateSalaryOfferPluginTest {
    /**
     * A new bill with peadminorg=900 gets salary organisation 100. OF-4, opened without
     * peadminorg, has none and fails to save.
     */
    private static final String OPEN_NEW =
        "open hcdm_candecidedpage parent=offer1 appId=3001 offerCode=OF-1 offerId=2001 peadminorg=900";
    private ExampleHost host;

    @BeforeEach
    void seed() throws Exception {
        host = new ExampleHost(JSON.parseObject(Files.readString(Path.of("example/candidate/data.json"))));
    }

    private Object value(String key) {
        // Returns a referenced row as its primary key, so organisation and structure compare as
        // ids. getValue without a row index reads a header field.
        Object v = host.current().getModel().getValue(key);
        return v instanceof DynamicObject ? ((DynamicObject)v).getPkValue() : v;
    }

    @Test
    void openLoadsTheStoredBillOrDefaultsTheOrganisation() {
        host.step(OPEN_NEW);
        assertEquals(100L, ((Number)value("salaryadjorg")).longValue());
        // OF-2's stored bill shows its total as a monthly yuan part plus a yearly dollar part.
        List<String> log = host.step("open hcdm_candecidedpage parent=offer1 appId=3002 offerCode=OF-2 offerId=2002");
        assertTrue(log.contains("label amountlab=¥8,000.00/month+$5,000.00/year"));
    }

    @Test
    void structureChoosesTheOrganisationsSchemeAndRebuildsRows() {
        host.step(OPEN_NEW);
        // Structure 31 selects scheme 71 and 32 selects 72, and each choice rebuilds the salary
        // rows.
        assertTrue(host.step("set salarystructure 31").contains("value stdscm=71"));
        // The disabled item of the scheme is left out.
        assertEquals(2, host.current().getModel().getDataEntity().getDynamicObjectCollection("entryentity").size());
        assertTrue(host.step("set salarystructure 32").contains("value stdscm=72"));
    }

    @Test
    void totalLabelFollowsRowEditsAndDeletes() {
        host.step(OPEN_NEW);
        host.step("set currency 1");
        host.step("set salarystructure 31");
        // For 12345.675 the expected label shows 12,345.67. Row 1 still adds a yearly $0.00 part
        // at this point.
        assertTrue(host.step("set confirmedamount 12345.675 0").contains("label amountlab=¥12,345.67/month+$0.00/year"));
        host.step("set confirmedamount 3000 1");
        host.step("set currencyent 1 1");
        // List.contains matches whole lines, so once both rows are monthly yuan the label is
        // exactly 12,345.67 + 3000 = 15,345.67/month with no yearly part. Deleting row 1 brings it
        // back to 12,345.67.
        assertTrue(host.step("set frequency 11 1").contains("label amountlab=¥15,345.67/month"));
        assertTrue(host.step("delete entryentity 1").contains("label amountlab=¥12,345.67/month"));
    }

    @Test
    void organisationChangeIsConfirmed() {
        host.step(OPEN_NEW);
        host.step("set salarystructure 31");
        // Answering No keeps organisation 100. Answering Yes to the same change clears the salary
        // structure.
        host.step("set salaryadjorg 200");
        host.step("confirm No");
        assertEquals(100L, ((Number)value("salaryadjorg")).longValue());
        host.step("set salaryadjorg 200");
        host.step("confirm Yes");
        assertNull(value("salarystructure"));
    }

    @Test
    void lookupsAreFilteredAndNeedTheirPrerequisites() {
        host.step(OPEN_NEW);
        // A row's item lookup is cancelled until a structure is chosen. Structure 31 then offers
        // frequencies 11 and 12 and offer items 41 and 43.
        assertTrue(host.step("f7 standarditem 0").contains("f7 standarditem cancelled"));
        assertTrue(host.step("f7 salarystructure").contains("f7 salarystructure rows 31,32"));
        host.step("set salarystructure 31");
        assertTrue(host.step("f7 frequency 0").contains("f7 frequency rows 11,12"));
        assertTrue(host.step("f7 standarditemoffer 0").contains("f7 standarditemoffer rows 41,43"));
    }

    @Test
    void submitSavesANumberedBillOrUpdatesTheStoredOne() {
        host.step(OPEN_NEW);
        host.step("set salarystructure 32");
        host.step("set confirmedamount 9000 0");
        // Submitting the new bill stores it as CSB-0001 and returns salaryOk to the parent.
        // Submitting OF-2 updates stored bill 81 instead of adding a second bill.
        assertTrue(host.step("op donothing_submit").contains("returnDataToParent {salaryStatus=salaryOk}"));
        assertEquals("CSB-0001", MemoryDB.query("hcdm_candidatebill", new QFilter("offercode", "=", "OF-1"))
            .get(0).getString("billno"));
        host.step("open hcdm_candecidedpage parent=offer1 appId=3002 offerCode=OF-2 offerId=2002");
        host.step("set confirmedamount 8800 0");
        host.step("op donothing_submit");
        List<DynamicObject> stored = MemoryDB.query("hcdm_candidatebill", new QFilter("offercode", "=", "OF-2"));
        assertEquals(1, stored.size());
        assertEquals(81L, stored.get(0).getLong("id"));
    }

    @Test
    void offerConditionsWithoutSalaryRowsAreShownAndKept() throws Exception {
        JSONObject data = JSON.parseObject(Files.readString(Path.of("example/candidate/data.json")));
        // Bill 82 has no salary rows but one offer-condition row; the form loads that row and the
        // submit keeps it.
        data.getJSONArray("hcdm_candidatebill").add(JSON.parseObject("{\"id\":82,\"billno\":\"CSB-0005\","
            + "\"billstatus\":\"A\",\"offercode\":\"OF-5\",\"offerid\":2005,\"salaryadjorg\":100,\"currency\":1,"
            + "\"salarystructure\":31,\"stdscm\":71,\"salarytype\":\"51\",\"entryentity\":[],"
            + "\"entryentityoffer\":[{\"id\":821,\"seq\":1,\"standarditemoffer\":41,\"confirmedamountoffer\":600}]}"));
        // The host is rebuilt on the changed data, since the one from seed was built before bill
        // 82 was added.
        host = new ExampleHost(data);
        host.step("open hcdm_candecidedpage parent=offer1 appId=3005 offerCode=OF-5 offerId=2005");
        assertEquals(1, host.current().getModel().getEntryEntity("entryentityoffer").size());
        host.step("op donothing_submit");
        assertEquals(1, MemoryDB.load("hcdm_candidatebill", 82L).getDynamicObjectCollection("entryentityoffer").size());
    }

    @Test
    void aFailedSaveOfANewBillIsShownAndNotReturnedToTheParent() {
        // No personnel organisation: the bill has no salary organisation, which the save requires.
        host.step("open hcdm_candecidedpage parent=offer1 appId=3004 offerCode=OF-4 offerId=2004");
        List<String> log = host.step("op donothing_submit");
        assertTrue(log.contains("error save failed: salaryadjorg is required"));
        // The save error is logged, and no returnDataToParent line appears.
        assertFalse(log.stream().anyMatch(line -> line.startsWith("returnDataToParent")));
    }

    @Test
    void submitWithoutTheGrantIsRefused() {
        // For user 2 the submit is cancelled and no bill is stored for OF-1.
        host.step("user 2");
        host.step(OPEN_NEW);
        assertTrue(host.step("op donothing_submit").contains("operation donothing_submit cancelled"));
        assertTrue(MemoryDB.query("hcdm_candidatebill", new QFilter("offercode", "=", "OF-1")).isEmpty());
    }

    @Test
    void closeWithChangesAsksFirst() {
        host.step(OPEN_NEW);
        host.step("set salarystructure 31");
        // Closing a changed form asks first. Cancel keeps it open, and Yes closes it, after which
        // the host may have no current form.
        assertTrue(host.step("close").stream().anyMatch(line -> line.startsWith("confirm ")));
        host.step("confirm Cancel");
        assertFalse(host.current().isClosed());
        host.step("close");
        host.step("confirm Yes");
        assertTrue(host.current() == null || host.current().isClosed());
    }
}
