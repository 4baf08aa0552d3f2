/*
 * Gives each stage of a tracked flow a 1-based id from its place in a fixed list of stages. The
 * constructor fills the map once and nothing changes it afterwards. Only the "purchase" flow is
 * registered, with 18 stages.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import com.lanrato.riversdk.core.monitor.constants.ReportParams;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Numbers the stages of a tracked flow in the order they happen (1 for the first); 0 for a
 * stage the flow does not have ("unknown").
 */
public class StageIdFinder {

    private static final StageIdFinder INSTANCE = new StageIdFinder();

    private final Map<String, List<String>> flows = new HashMap<>();

    private StageIdFinder() {
        flows.put("purchase", Collections.unmodifiableList(Arrays.asList(
                ReportParams.PurchaseStage.INIT_START, ReportParams.PurchaseStage.INIT_END,
                ReportParams.PurchaseStage.QUERY_PRODUCT_START, ReportParams.PurchaseStage.QUERY_PRODUCT_END,
                ReportParams.PurchaseStage.RESUPPLY_START, ReportParams.PurchaseStage.RESUPPLY_END,
                ReportParams.PurchaseStage.GET_ORDERID_START, ReportParams.PurchaseStage.GET_ORDERID_END,
                ReportParams.PurchaseStage.INAPP_PURCHASE_START, ReportParams.PurchaseStage.INAPP_PURCHASE_END,
                ReportParams.PurchaseStage.DELIVER_START, ReportParams.PurchaseStage.DELIVER_END,
                ReportParams.PurchaseStage.ACKNOWLEDGE_START, ReportParams.PurchaseStage.ACKNOWLEDGE_END,
                ReportParams.PurchaseStage.CONSUME_START, ReportParams.PurchaseStage.CONSUME_END,
                ReportParams.PurchaseStage.QUERY_PURCHASE_START, ReportParams.PurchaseStage.QUERY_PURCHASE_END)));
    }

    public static StageIdFinder getInstance() {
        return INSTANCE;
    }

    /**
     * For a flow the map lacks, including a null flow, `get` returns null and the id is 0.
     */
    public int getStageId(String flow, String stage) {
        List<String> stages = flows.get(flow);
        // `indexOf` gives -1 for a stage not in the list, so adding 1 turns it into 0.
        // `getStageId("purchase", INIT_END)` gives 2, and QUERY_PURCHASE_END gives 18.
        return stages == null ? 0 : stages.indexOf(stage) + 1;
    }
}
