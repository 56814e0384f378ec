/*
 * Outcome of one pattern match: a matched flag, false unless built through ofMatched, plus the
 * data sets filled from the match.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms;

import java.util.ArrayList;
import java.util.List;

public class ParseResult {
    private boolean matched = false;
    private final List<OperationDataHolder> dataSets = new ArrayList<>();

    public static ParseResult ofMatched() {
        ParseResult parseResult = new ParseResult();
        parseResult.matched = true;
        return parseResult;
    }

    /**
     * Appends an empty holder and returns it for the caller to fill; each call adds one more set.
     */
    public OperationDataHolder addDataSet() {
        OperationDataHolder dataSet = new OperationDataHolder();
        dataSets.add(dataSet);
        return dataSet;
    }

    public List<OperationDataHolder> getDataSets() {
        return dataSets;
    }

    public boolean isMatched() {
        return matched;
    }
}
