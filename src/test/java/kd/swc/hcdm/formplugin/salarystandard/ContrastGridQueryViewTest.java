/*
 * Exercises the salary standard contrast query page through an ExampleHost on
 * example/contrast/data.json, opened over parent page std1 or std2. Each open builds dynamic query
 * fields and shows a default child form: the contrast grid for std1 and the chart for std2. Clicks
 * switch the child form, and query field edits reshow it with a filter condition. Display
 * checkboxes store their state, which is read back from SalaryStandardCacheHelper under the parent
 * page's id.
 */
package kd.swc.hcdm.formplugin.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.example.ExampleHost;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParam;
import kd.swc.hcdm.business.salarystandard.SalaryStandardCacheHelper;

/** Drives the contrast query page through the example host on the example's two standards. */
class ContrastGridQueryViewTest {
    private ExampleHost host;

    @BeforeEach
    void seed() throws Exception {
        host = new ExampleHost(JSON.parseObject(Files.readString(Path.of("example/contrast/data.json"))));
    }

    /**
     * Matches by prefix because showForm lines carry trailing parameters.
     */
    private static boolean shows(List<String> log, String start) {
        return log.stream().anyMatch(line -> line.startsWith(start));
    }

    @Test
    void openBuildsQueryFieldsAndOpensTheDefaultStyle() {
        List<String> log = host.step("open hcdm_contrastqueryview parent=std1");
        assertTrue(log.contains("control meta querypanel"));
        // std1 opens the grid with no filter yet and shows the salary-count toggle and the rank
        // boxes. rank_3 starts checked, and dqpdf_12 exists as a property added to the entity
        // type.
        assertTrue(shows(log, "showForm hcdm_contrastgrid in contrastgridflex {contrastFilterParam=null, main_page=std1}"));
        assertTrue(log.contains("visible show_salary_count=true"));
        assertTrue(log.contains("visible flexpanelap_show=true"));
        assertEquals(Boolean.TRUE, host.current().getModel().getValue("rank_3"));
        assertTrue(host.current().getModel().getDataEntityType().getProperty("dqpdf_12") != null);
    }

    @Test
    void sceneStyleOpensTheChartAndHidesItsHiddenSwitches() {
        List<String> log = host.step("open hcdm_contrastqueryview parent=std2");
        // std2 opens the chart and hides vectorapclick2.
        assertTrue(shows(log, "showForm hcdm_salarystdgraph in previewchartflex {contrastFilterParam=null}"));
        assertTrue(log.contains("visible vectorapclick2=false"));
        // Not using salary counts hides the toggle; a grade-and-rank standard has no rank boxes.
        assertTrue(log.contains("visible show_salary_count=false"));
        assertTrue(log.contains("visible flexpanelap_show=false"));
    }

    @Test
    void refusedUserCannotOpen() {
        host.step("user 2");
        // For user 2 the open throws KDBizException rather than logging a cancel.
        assertThrows(KDBizException.class, () -> host.step("open hcdm_contrastqueryview parent=std1"));
    }

    @Test
    void clicksSwitchThePreviewStyle() {
        host.step("open hcdm_contrastqueryview parent=std1");
        // previewap hides the grid panel and shows the chart; vectorap2 then shows the standard
        // contrast view in the grid panel.
        List<String> log = host.step("click previewap");
        assertTrue(log.contains("visible contrastgridflex=false"));
        assertTrue(shows(log, "showForm hcdm_salarystdgraph in previewchartflex"));
        assertTrue(shows(host.step("click vectorap2"), "showForm hcdm_salstdcontrastview in contrastgridflex"));
    }

    @Test
    void queryFieldChangeRefreshesTheCurrentStyleWithTheCondition() {
        host.step("open hcdm_contrastqueryview parent=std1");
        // The condition lists every query property: property 11's chosen ids and an empty list for
        // 12. After switching to the chart, setting 12 keeps the values for 11, so the condition
        // carries across the style change.
        assertTrue(shows(host.step("set dqpdf_11 [1002,1003]"),
            "showForm hcdm_contrastgrid in contrastgridflex {contrastFilterParam={\"propValues\":{11:[1002,1003],12:[]}}"));
        host.step("click previewap");
        assertTrue(shows(host.step("set dqpdf_12 [2001]"),
            "showForm hcdm_salarystdgraph in previewchartflex {contrastFilterParam={\"propValues\":{11:[1002,1003],12:[2001]}}"));
    }

    @Test
    void displayCheckboxesAreSavedForTheGrid() {
        host.step("open hcdm_contrastqueryview parent=std1");
        // Unchecking rank_2 redraws the grid. The cache then holds 0 for rank level 2, 1 for level
        // 1 and 1 for showing only salary counts.
        assertTrue(shows(host.step("set rank_2 false"), "showForm hcdm_contrastgrid"));
        host.step("set show_salary_count true");
        DisplayParam saved = SalaryStandardCacheHelper.getEntryData("std1").getDisplayParam();
        assertEquals(0, saved.getRankLevelValues().get(2L));
        assertEquals(1, saved.getRankLevelValues().get(1L));
        assertEquals(1, saved.getDisplayOnlySalaryCount());
    }

    @Test
    void displayCheckboxUnderTheChartIsSavedWithoutRedraw() {
        host.step("open hcdm_contrastqueryview parent=std2");
        // Under the chart, unchecking item_1 shows no form but still stores 0 for item level 1.
        assertFalse(shows(host.step("set item_1 false"), "showForm"));
        assertEquals(0, SalaryStandardCacheHelper.getEntryData("std2").getDisplayParam().getItemLevelValues().get(1L));
    }

    @Test
    void f7OffersContrastRowValuesWithinThePreviewFilter() {
        host.step("open hcdm_contrastqueryview parent=std1");
        // Property 11's lookup offers only contrast row values 1002 and 1003.
        assertTrue(host.step("f7 dqpdf_11").contains("f7 dqpdf_11 rows 1002,1003"));
        // No preview filter is kept for property 12: the contrast rows alone decide.
        assertTrue(host.step("f7 dqpdf_12").contains("f7 dqpdf_12 filters [id in [2001, 2002]]"));
    }
}
