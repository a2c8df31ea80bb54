/*
 * Exercises the salary adjustment and decision approval bill by sending text commands to an
 * ExampleHost built from example/adjappr/data.json, then checking the lines each step logs or the
 * model and MemoryDB rows afterwards. Most tests start from adjustmentBill. It opens the bill,
 * fills the header, picks archives 101 and 102 and confirms, which leaves three detail rows. Each
 * test then edits cells, opens lookups or runs operations on those rows. The helpers read whatever
 * form host.current() returns when they are called, so they must come after the step that opened
 * or changed that form. Extensions registered on HRPlugInProxyFactory are cleared after every
 * test.
 */
package kd.swc.hcdm.formplugin.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryDB;
import kd.example.ExampleHost;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.DecAdjPropertyChangeEvent;

/**
 * Drives the approval bill through the example host on the example's data: rows 0 and 1 are
 * archive AF-1 (base pay 5000 CNY, post pay 1000 CNY), row 2 is AF-2 (base pay 800 USD).
 */
class DecAdjApprovalDetailPluginTest {
    /**
     * Attribution type "1" opens the bill as an adjustment and "2" opens it as a decision; the
     * tests tell them apart by the entry title and by the columns the decision hides. Both use
     * field configuration 401.
     */
    private static final String OPEN_ADJ = "open hcdm_adjapprbill attributiontype=\"1\" adjfieldcfgid=401L";
    private static final String OPEN_DEC = "open hcdm_adjapprbill attributiontype=\"2\" adjfieldcfgid=401L";
    private ExampleHost host;

    @BeforeEach
    void seed() throws Exception {
        // Each test starts from a host built anew from the same data file, and the MemoryDB row
        // counts asserted later rely on that seeding.
        host = new ExampleHost(JSON.parseObject(Files.readString(Path.of("example/adjappr/data.json"))));
    }

    @AfterEach
    void clearExtensions() {
        // Extensions are registered through static calls on the factory, so one registered in a
        // test would otherwise stay active for the tests after it.
        HRPlugInProxyFactory.clearExtensions();
    }

    /**
     * Fills the header that adding persons needs: organisation 100, the given adjustment reason,
     * the standard items as a bracketed id list, exchange rate table 201 and the rate date.
     * Without this header the add-person and import operations are cancelled, as
     * addingPersonsChecksInputSavesAndStoresTheCount and rowOperationsAreCheckedFirst show.
     */
    private void header(String reason, String items) {
        host.step("set org 100");
        host.step("set salaryadjrsn " + reason);
        host.step("set stditem " + items);
        host.step("set exctable 201");
        host.step("set exchangeratedate 2026-12-01");
    }

    /** An adjustment bill with AF-1 and AF-2 added; returns the log of the confirming step. */
    private List<String> adjustmentBill() {
        host.step(OPEN_ADJ);
        header("21", "[41,42]");
        host.step("op donothing_addperson");
        host.step("pick 101 102");
        // Picking 101 and 102 warns that AF-2's structure lacks post pay, and the confirm answers
        // that prompt.
        return host.step("confirm Yes");
    }

    /**
     * Renders a cell the way the assertions compare it. A referenced row becomes its primary key,
     * and a BigDecimal goes through toPlainString, which keeps its scale, so "9000" and "9000.00"
     * stay different. A null value becomes "null".
     */
    private String cell(String key, int row) {
        Object v = host.current().getModel().getValue(key, row);
        return v instanceof DynamicObject ? String.valueOf(((DynamicObject)v).getPkValue())
            : v instanceof BigDecimal ? ((BigDecimal)v).toPlainString() : String.valueOf(v);
    }

    /**
     * Returns the raw stored JSON row, or null if there is none. Tests change it in place so that
     * a later open of the bill reads the changed status.
     */
    private JSONObject stored(String entity, long id) {
        return MemoryDB.rows(entity).stream().filter(r -> r.getLongValue("id") == id).findFirst().orElse(null);
    }

    private long billId() {
        // The cast assumes the key is a Long. A null key throws when it is unboxed to long.
        return (Long)host.current().getModel().getDataEntity().getPkValue();
    }

    @Test
    void openBuildsTheConfiguredGridForEachAttribution() {
        List<String> log = host.step(OPEN_ADJ);
        // Opening applies the grid configuration to the detail entry: the archive column is frozen
        // and the remark column is hidden.
        assertTrue(log.contains("control meta adjapprdetailentry {gridconfig=[dy_adjfile freeze, dy_remark hide]}"));
        assertTrue(log.contains("label entrytitlelabel=调薪明细"));
        assertEquals("Grade", host.current().getModel().getProperty("dy_grade").getDisplayName().getLocaleValue());
        // The decision attribution hides the suggested range and amount columns, the actual range
        // and amount, and the previous salary and currency, all in one visibility line.
        log = host.step(OPEN_DEC);
        assertTrue(log.contains("label entrytitlelabel=定薪明细"));
        assertTrue(log.contains("visible dy_suggestminrange,dy_suggestmaxrange,dy_actualrange,dy_suggestminamount,"
            + "dy_suggestmaxamount,dy_actualamount,dy_presalary,dy_precurrency=false"));
    }

    @Test
    void auditViewingReadsTheSavedBill() {
        adjustmentBill();
        long id = billId();
        // Storing audit status B and reopening the bill by key loads the saved bill, and all three
        // rows come back.
        stored("hcdm_adjapprbill", id).put("auditstatus", "B");
        List<String> log = host.step("open hcdm_adjapprbill pkId=" + id + " isauditview=true");
        assertTrue(log.contains("label entrytitlelabel=调薪明细"));
        // In the audit view, calculation type, currency, reason and remark are enabled, and so is
        // row 2's amount.
        assertTrue(log.contains("enable dy_calctype,dy_currency,dy_reason,dy_remark,dy_amount[2]=true"));
        assertEquals(3, host.current().getModel().getEntryEntity("adjapprdetailentry").size());
    }

    @Test
    void bindingLocksByStatusAndShowsTotals() {
        List<String> log = adjustmentBill();
        // The footer counts archives, not rows: three rows from AF-1 and AF-2 give 2人.
        assertTrue(log.contains("bottom dy_adjfile=2人"));
        assertTrue(log.contains("enable dy_rank[0]=false"));
        assertTrue(log.contains("enable adjapprdetailentry=true"));
        long id = billId();
        // With bill status E stored, reopening the same bill disables the whole detail entry.
        stored("hcdm_adjapprbill", id).put("billstatus", "E");
        assertTrue(host.step("open hcdm_adjapprbill pkId=" + id + " attributiontype=\"1\" adjfieldcfgid=401L").contains("enable adjapprdetailentry=false"));
    }

    @Test
    void adjustmentChainWorksRowsOutFromTheStandardAndRates() {
        adjustmentBill();
        // Grade 52 with rank 56 gives a standard of 9000. On row 0, whose base pay is 5000, the
        // amount becomes 9000.00, the actual rise is 9000 - 5000 = 4000.00, and the actual range
        // is 4000 / 5000 = 80.000 percent.
        host.step("set dy_grade 52 0");
        host.step("set dy_rank 56 0");
        assertEquals(List.of("9000", "9000.00", "4000.00", "80.000", "2"), List.of(cell("dy_stdamount", 0),
            cell("dy_amount", 0), cell("dy_actualamount", 0), cell("dy_actualrange", 0), cell("dy_overstandardtype", 0)));
        // Row 1 holds post pay 1000. A minimum range of 5 gives 1000 × 1.05 = 1050.00. A maximum
        // amount of 1200 gives (1200 - 1000) / 1000 = 20.000 percent. An actual rise of 100 makes
        // the amount 1100.00.
        host.step("set dy_suggestminrange 5 1");
        host.step("set dy_suggestmaxamount 1200 1");
        host.step("set dy_actualamount 100 1");
        assertEquals(List.of("1050.00", "20.000", "1100.00"),
            List.of(cell("dy_suggestminamount", 1), cell("dy_suggestmaxrange", 1), cell("dy_amount", 1)));
        // Row 2 holds 800 USD. A range of 10 gives 880.00, and its logic amount of 6160.00 is 880
        // × 7, which implies a rate of 7 from table 201 on the first date.
        host.step("set dy_actualrange 10 2");
        assertEquals(List.of("880.00", "6160.00"), List.of(cell("dy_amount", 2), cell("dy_logicamount", 2)));
        // Moving the rate date changes only the rate: 6336.00 is 880 × 7.2.
        host.step("set exchangeratedate 2027-02-01");
        assertEquals("6336.00", cell("dy_logicamount", 2));
        host.step("set dy_precurrency 1 2");
        assertEquals("¥", cell("dy_precurrencysign", 2));
    }

    @Test
    void decisionChainTakesTheStandardAmountInTheRowCurrency() {
        host.step(OPEN_DEC);
        header("22", "[41]");
        host.step("op donothing_addperson");
        host.step("pick 101");
        // Grade 52 with rank 55 gives 8000.00 in the row's default currency.
        host.step("set dy_grade 52 0");
        host.step("set dy_rank 55 0");
        assertEquals("8000.00", cell("dy_amount", 0));
        // Switching to currency 2 converts the standard: 8000 / 7 rounds to 1142.86. The logic
        // amount converts back as 1142.86 × 7 = 8000.02, so the rounding shows.
        host.step("set dy_currency 2 0");
        assertEquals(List.of("1142.86", "8000.02", "$"),
            List.of(cell("dy_amount", 0), cell("dy_logicamount", 0), cell("dy_currencysign", 0)));
    }

    @Test
    void batchCopyOfGradeAndRankSavesAndRedraws() {
        adjustmentBill();
        // Calculation type "2" with a typed amount of 20000 is what keeps row 0's amount when
        // grade and rank are copied.
        host.step("set dy_calctype \"2\" 0");
        host.step("set dy_amount 20000 0");
        host.step("copy dy_grade 52 0 2");
        List<String> log = host.step("copy dy_rank 56 0 2");
        // Row 0 keeps its own amount and is above the standard; grade-rank row 2 takes it in dollars.
        assertEquals(List.of("52", "56", "20000", "3"),
            List.of(cell("dy_grade", 0), cell("dy_rank", 0), cell("dy_amount", 0), cell("dy_overstandardtype", 0)));
        assertTrue(log.contains("cellstyle dy_amount[0]=#fb2323"));
        // Row 2 takes the 9000 standard at the rate of 7: 9000 / 7 = 1285.71.
        assertEquals("1285.71", cell("dy_amount", 2));
        // The copy is also written to stored person row 900005, not only to the form.
        JSONObject entry = stored("hcdm_adjapprperson", 900005).getJSONArray("entryentity").getJSONObject(0);
        assertEquals(List.of(52L, 56L), List.of(entry.getLong("grade"), entry.getLong("rank")));
    }

    @Test
    void addingPersonsChecksInputSavesAndStoresTheCount() {
        host.step(OPEN_ADJ);
        // Before the header is filled, the operation is cancelled.
        assertTrue(host.step("op donothing_addperson").contains("operation donothing_addperson cancelled"));
        header("21", "[41,42]");
        List<String> log = host.step("op donothing_addperson");
        // With the header filled, the bill is numbered TXSP-0001 and archives are listed with
        // multi-select, filtered to country 86, enabled, status C or D and organisation 100.
        assertTrue(log.contains("label billnolabel=TXSP-0001"));
        assertTrue(log.stream().anyMatch(l -> l.contains("list hcdm_adjfileinfo filters "
            + "[country = 86, enable = 1, status in [C, D], org = 100] multi=true")));
        log = host.step("pick 101 102");
        assertTrue(log.stream().anyMatch(l -> l.contains("档案编号（AF-2）：Han Mei（E002）的薪酬结构未包含【Post pay】。")));
        // After confirm Yes both person rows are stored, and the bill holds totalperson 2 with
        // isdraft "1".
        host.step("confirm Yes");
        assertEquals(2, MemoryDB.rows("hcdm_adjapprperson").size());
        JSONObject bill = stored("hcdm_adjapprbill", billId());
        assertEquals(List.of(2, "1"), List.of(bill.getIntValue("totalperson"), bill.getString("isdraft")));
    }

    @Test
    void addingPersonsStoresAnItemThatHasNoStandard() {
        JSONArray lines = MemoryDB.rows("hcdm_stdscm").get(0).getJSONArray("entryentity");
        lines.getJSONObject(2).remove("salarystandard");
        lines.add(JSON.parseObject("{\"id\": 5, \"salstructurent\": 32, \"standarditem\": 43}"));
        host.step(OPEN_ADJ);
        header("21", "[41,43]");
        host.step("op donothing_addperson");
        host.step("pick 101 102");
        // Both archives get a stored entry for item 43 with neither a standard nor a grade-rank
        // relation, and both still count towards totalperson, with no confirm step in between.
        List<JSONObject> entries = MemoryDB.rows("hcdm_adjapprperson").stream()
            .flatMap(person -> person.getJSONArray("entryentity").toJavaList(JSONObject.class).stream())
            .filter(entry -> entry.getLongValue("standarditem") == 43).collect(Collectors.toList());
        assertEquals(2, entries.size());
        assertTrue(entries.stream().allMatch(entry -> entry.get("salarystd") == null && entry.get("salargrel") == null));
        assertEquals(2, stored("hcdm_adjapprbill", billId()).getIntValue("totalperson"));
    }

    @Test
    void addingPersonsRefusesTooManyAndReportsAFailingBatch() {
        host.step(OPEN_ADJ);
        header("21", "[41]");
        host.step("op donothing_addperson");
        // Ids 1 to 10001 are one more than the limit of 10000 that the tip states, so the pick is
        // refused.
        String many = IntStream.rangeClosed(1, 10001).mapToObj(String::valueOf).collect(Collectors.joining(" "));
        assertTrue(host.step("pick " + many).contains("tip 添加定调薪人员请控制在10000条数据以内。"));
        // Archive 103 matches the list filter (country 86, enabled, status C, organisation 100)
        // but cannot be added. The failure appears on the operation result form, and no person row
        // is stored.
        MemoryDB.rows("hcdm_adjfileinfo").add(JSON.parseObject("{\"id\": 103, \"number\": \"AF-3\", \"person\": 82,"
            + " \"org\": 100, \"country\": 86, \"enable\": \"1\", \"status\": \"C\", \"salarystructure\": 31}"));
        host.step("op donothing_addperson");
        // Its archive has no items of its own, so nothing is missing to confirm.
        List<String> log = host.step("pick 103");
        assertTrue(log.stream().anyMatch(l -> l.startsWith("showForm bos_operationresult") && l.contains("档案AF-3添加失败。")));
        assertTrue(MemoryDB.rows("hcdm_adjapprperson").isEmpty());
    }

    @Test
    void rowOperationsAreCheckedFirst() {
        host.step(OPEN_ADJ);
        // Import, like adding persons, is cancelled until the header is filled.
        assertTrue(host.step("op donothing_import").contains("operation donothing_import cancelled"));
        header("21", "[41,42]");
        // Export on a filled header numbers the bill.
        assertTrue(host.step("op donothing_export").contains("label billnolabel=TXSP-0001"));
        host.step("op donothing_addperson");
        host.step("pick 101");
        // Deleting without a selected row shows a tip and cancels the operation.
        List<String> log = host.step("op donothing_deleteentryrow");
        assertTrue(log.contains("tip 请选择要执行的数据。") && log.contains("operation donothing_deleteentryrow cancelled"));
        host.step("select adjapprdetailentry 1");
        // List.contains matches the operation line exactly, so the copy after selecting row 1 is
        // logged without the cancelled suffix.
        assertTrue(host.step("op donothing_copyentryrow").contains("operation donothing_copyentryrow"));
    }

    @Test
    void lookupsAreFilteredByTheRow() {
        adjustmentBill();
        // The item lookup on row 0 offers only 43, and typing item 42 on row 1 is refused.
        assertTrue(host.step("f7 dy_standarditem 0").contains("f7 dy_standarditem rows 43"));
        assertTrue(host.step("set dy_standarditem 42 1").contains("value dy_standarditem 42 not found"));
        assertTrue(host.step("f7 dy_grade 0").contains("f7 dy_grade rows 51,52"));
        // Before a grade is chosen, the rank lookup keeps the row's standard 61 but adds 1 != 1,
        // which matches no rank. After grade 52, it offers ranks 55 and 56.
        assertTrue(host.step("f7 dy_rank 0").contains("f7 dy_rank filters [salarystandardid = 61, 1 != 1]"));
        host.step("set dy_grade 52 0");
        assertTrue(host.step("f7 dy_rank 0").contains("f7 dy_rank rows 55,56"));
        assertTrue(host.step("f7 dy_frequency 0").contains("f7 dy_frequency rows 11,12"));
        assertTrue(host.step("f7 dy_currency 0").contains("f7 dy_currency rows 1,2"));
    }

    @Test
    void gradeLookupNeedsStandardAndRelation() {
        adjustmentBill();
        // Clearing row 0's grade-rank relation cancels the grade lookup. Clearing row 1's standard
        // instead still opens it, and "rows " with its trailing space accepts any list, even an
        // empty one.
        host.step("set dy_salargrel \"\" 0");
        assertTrue(host.step("f7 dy_grade 0").contains("f7 dy_grade cancelled"));
        host.step("set dy_salarystd null 1");
        assertTrue(host.step("f7 dy_grade 1").contains("f7 dy_grade rows "));
    }

    @Test
    void archiveLinkOpensTheArchive() {
        adjustmentBill();
        // Row 2 belongs to AF-2, so the link opens the archive view with file id 102.
        assertTrue(host.step("link dy_adjfile 2").contains("showForm hcdm_adjsalaryfileview {key_custom_param_fileid=102}"));
    }

    @Test
    void eachEditOfARowRecalculatesThroughANewPluginObject() {
        adjustmentBill();
        host.step("set dy_grade 52 0");
        host.step("set dy_rank 56 0");
        // With the standard at 9000, an amount of 12000 gives a comparatio of 12000 / 9000 =
        // 133.33 and 7000 gives 77.78, and the over-standard type moves from 3 to 1.
        assertTrue(host.step("set dy_amount 12000 0").containsAll(List.of("value dy_logicamount[0]=12000.00",
            "value dy_comparatio[0]=133.33", "value dy_overstandardtype[0]=3")));
        assertTrue(host.step("set dy_amount 7000 0").containsAll(List.of("value dy_logicamount[0]=7000.00",
            "value dy_comparatio[0]=77.78", "value dy_overstandardtype[0]=1")));
        // Rises of 100 and then 200 give 1200.00, not 1300.00: each edit starts again from post
        // pay 1000 rather than from the previous result.
        host.step("set dy_actualamount 100 1");
        host.step("set dy_actualamount 200 1");
        assertEquals("1200.00", cell("dy_amount", 1));
    }

    @Test
    void extensionDisablingAColumnStopsTheGuardedChains() {
        // The extension adds dy_grade to the event's disabled columns. The grade and rank edits
        // then leave the standard amount empty, while the actual-amount chain on row 1 still gives
        // 1100.00.
        HRPlugInProxyFactory.registerExtension(
            "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin#disablePropertyChange",
            new IDecAdjApprExtPlugin() {
                @Override
                public void disablePropertyChange(DecAdjPropertyChangeEvent event) {
                    event.getDisableColumns().add("dy_grade");
                }
            });
        adjustmentBill();
        host.step("set dy_grade 52 0");
        host.step("set dy_rank 56 0");
        assertNull(host.current().getModel().getValue("dy_stdamount", 0));
        host.step("set dy_actualamount 100 1");
        assertEquals("1100.00", cell("dy_amount", 1));
    }
}
