/*
 * Represents one SMS sender address in a selectable list, with a mutable selected flag.
 * PriorityComparator sorts senders into three groups: addresses in its given collection first,
 * then addresses containing "bank" or "банк" in any letter case, then the rest. Within each group,
 * addresses are ordered by String.compareTo.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SmsSender {

    private final String address;
    private boolean selected;

    public SmsSender(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static class PriorityComparator implements Comparator<SmsSender> {
        /**
         * Caches the regex result per address, because a sort compares each address many times;
         * the cache belongs to this comparator instance.
         */
        private final Map<String, Boolean> bankCache = new HashMap<String, Boolean>();
        private final Set<String> whiteList;
        private final Pattern bankPattern = Pattern.compile(".*(bank|банк).*", Pattern.CASE_INSENSITIVE);

        public PriorityComparator(Collection<String> senderRules) {
            this.whiteList = new HashSet<>(senderRules);
        }

        private boolean isBank(SmsSender sender) {
            Boolean isBank = bankCache.get(sender.address);
            if (isBank == null) {
                isBank = bankPattern.matcher(sender.address).matches();
                bankCache.put(sender.address, isBank);
            }
            return isBank;
        }

        private boolean isWhiteListed(SmsSender sender) {
            return whiteList.contains(sender.address);
        }

        @Override
        public int compare(SmsSender o1, SmsSender o2) {
            boolean o1tracked = isWhiteListed(o1);
            boolean o2tracked = isWhiteListed(o2);
            // When both addresses are in the collection, the group checks are skipped and only the
            // addresses are compared.
            if (!o1tracked || !o2tracked) {
                if (o1tracked) { // избранные сверху
                    return -1;
                } else if (o2tracked) {
                    return 1;
                }
                boolean o1bank = isBank(o1);
                boolean o2bank = isBank(o2);
                // Reached only when neither address is in the collection. For example, with a
                // collection of {"Shop"}, the senders "zeta", "my bank" and "Shop" sort as Shop,
                // my bank, zeta.
                if (!o1bank || !o2bank) {
                    if (o1bank) { // банухи тоже помещаем вверх
                        return -1;
                    } else if (o2bank) {
                        return 1;
                    }
                }
            }
            // поредине лексиграфически
            return o1.address.compareTo(o2.address);
        }
    }
}
