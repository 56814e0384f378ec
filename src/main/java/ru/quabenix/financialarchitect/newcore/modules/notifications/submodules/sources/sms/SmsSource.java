/*
 * Holds the user's SMS settings, an enabled flag and a whitelist of sender addresses. As a
 * NotificationFilter, it drops SMS-tagged notifications from senders not on that list. Both values
 * are read from PreferenceStore in the constructor and then kept in memory, and setEnabled and
 * saveSenders update memory and storage together. The sender names known to the transaction
 * parsers seed the whitelist when none is stored yet. They also decide which senders sort first in
 * the list built by loadSenders.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationFilter;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.NotificationParsers;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public class SmsSource implements NotificationFilter {
    private final PreferenceStore settings;

    private boolean enabled;
    private Set<String> whiteList;
    /**
     * Union of the names from all parsers; fixed after construction.
     */
    private final Set<String> bankSenders;

    private final SmsReader reader;

    public SmsSource(PreferenceStore settings, SmsReader reader, NotificationParsers senderRules) {
        this.settings = settings;
        this.reader = reader;
        enabled = settings.getBoolean("messages__sms_enabled", true);
        whiteList = settings.getStringSet("messages__sms_white_list_key");
        bankSenders = collectSenders(senderRules.createParsers());
        // Only a null set triggers the default; a stored set is kept as is, even when empty.
        if (whiteList == null) {
            // если первый раз читаем, то читаем все известные банковские сообщения
            whiteList = new HashSet<>(bankSenders);
        }
    }

    /**
     * Parsers with null or empty names add nothing, and duplicate names collapse in the set.
     */
    private Set<String> collectSenders(AbstractTransactionParser[] rules) {
        Set<String> res = new HashSet<>();
        for (AbstractTransactionParser rule : rules) {
            Set<String> names = rule.getNames();
            if (names != null && !names.isEmpty()) {
                res.addAll(names);
            }
        }
        return res;
    }

    private List<SmsSender> loadSenders() throws Exception {
        // Matches phone-number-shaped addresses such as "+7 (912) 345-67-89" or "89123456789". The
        // shape is an optional plus, one digit, three digits optionally in parentheses, then
        // groups of three, two and two digits, each optionally preceded by a space, dot or dash.
        // Short codes and alphanumeric names do not match and are kept.
        Pattern phonePattern = Pattern.compile("\\+?\\d[ .-]?\\(?\\d{3}\\)?[ .-]?(\\d{3})[ .-]?(\\d{2})[ .-]?(\\d{2})");
        Set<String> addresses = new HashSet<>(reader.distinctAddresses(
                new DateRange(DateRange.RangeUnit.YEAR))); // читаются за указанный период времени
        List<SmsSender> result = new ArrayList<SmsSender>();
        for (String sender : addresses) {
            // исключаем телефонные номера
            if (phonePattern.matcher(sender).matches())
                continue;
            SmsSender smsSender = new SmsSender(sender);
            // помечаем сообщения, еоторые указаны в источниках
            smsSender.setSelected(whiteList.contains(sender));
            result.add(smsSender);
        }
        // Ordered by bankSenders rather than by the whitelist, so known parser senders come first
        // whether or not the user selected them.
        Collections.sort(result, new SmsSender.PriorityComparator(bankSenders));
        return result;
    }

    @Override
    public boolean excludes(NotificationMessage notificationMessage) {
        String sender = notificationMessage.getSender();
        // Only notifications marked "SMS" can be excluded. SMS ones are excluded when SMS is
        // disabled, or when the sender address, which is carried in the body, is not whitelisted.
        return "SMS".equals(sender) && (!enabled ||
                !whiteList.contains(notificationMessage.getBody()));
    }

    public Single<List<SmsSender>> observeSenders() {
        // Reading runs on the io scheduler when subscribed, and reader failures become an error of
        // the Single.
        return Single.fromCallable(this::loadSenders).subscribeOn(Schedulers.io());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasPermission() {
        return reader.hasReadPermission();
    }

    public io.reactivex.Completable setEnabled(boolean enabled) {
        // Nothing changes until the Completable is subscribed, and storage is written only when
        // the value differs.
        return io.reactivex.Completable.fromCallable(() -> {
            if (enabled != this.enabled) {
                this.enabled = enabled;
                PreferenceStore settings = this.settings;
                settings.putBoolean2("messages__sms_enabled", enabled);
                settings.commit();
            }
            return null;
        }).subscribeOn(Schedulers.io());
    }

    public io.reactivex.Completable saveSenders(List<SmsSender> senders) {
        return io.reactivex.Completable.fromCallable(() -> {
            // Builds the new whitelist from the selected entries of the given list plus every
            // stored address missing from that list, such as phone numbers hidden by loadSenders.
            // For example, whitelist {A, B} and a list with A unselected and C selected yield {C,
            // B}.
            Set<String> addresses = new HashSet<>();
            Set<String> availableAddresses = new HashSet<>();
            for (SmsSender sender : senders) {
                availableAddresses.add(sender.getAddress());
                if (sender.isSelected())
                    addresses.add(sender.getAddress());
            }
            // отмеченные сообщения также не должны удаляться
            for (String selectedAddress : whiteList) {
                if (!availableAddresses.contains(selectedAddress)) {
                    addresses.add(selectedAddress);
                }
            }
            // Skips writing when the set is unchanged. The in-memory whitelist is replaced first,
            // so excludes sees the new set before it is stored.
            if (!addresses.equals(whiteList)) {
                whiteList = addresses;
                PreferenceStore settings = this.settings;
                settings.putStringSet2("messages__sms_white_list_key", addresses);
                settings.commit();
            }
            return null;
        }).subscribeOn(Schedulers.io());
    }

}
