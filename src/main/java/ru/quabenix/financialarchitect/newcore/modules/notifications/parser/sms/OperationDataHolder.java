/*
 * Stores the Operation objects of one parsed data set; getOrCreate returns a stored operation of
 * the requested type, or instantiates, stores and returns a new one.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.Operation;

public class OperationDataHolder {
    private final List<Operation> operationDataList = new ArrayList<>();

    // Returns the first stored operation of the given type, or creates and stores a new one
    @SuppressWarnings("unchecked")
    public <T extends Operation> T getOrCreate(Class<T> type) {
        Operation operationData = null;
        for (Operation testData : operationDataList) {
            // isInstance also matches subclasses, so asking for a supertype returns a stored
            // subtype object, and the first match in insertion order wins.
            if (type.isInstance(testData)) {
                if (Operation.class.isInstance(testData)) {
                    operationData = testData;
                }
                break;
            }
        }
        if (operationData == null) {
            try {
                // newInstance needs an accessible no-argument constructor on the type.
                operationData = type.newInstance();
            } catch (Exception ignored) {}
            operationDataList.add(operationData);
        }
        return (T) operationData;
    }

    public boolean containsType(Class type) {
        for (Operation operationData : operationDataList) {
            if (type.isInstance(operationData)) return true;
        }
        return false;
    }

    /**
     * Returns the live list, so callers see and can change the stored operations.
     */
    public List<Operation> getOperationDataList() {
        return operationDataList;
    }
}
