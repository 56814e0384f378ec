/*
 * Assembles the transaction parsers into one array that is built on demand. createParsers creates
 * every parser afresh on each call and keeps nothing between calls, so no parser object is shared
 * between two returned arrays. The array has two runs. The first holds parser classes constructed
 * directly. The second holds ProviderParser entries, each pairing a key string with a parser Class
 * object from a second package. NotificationParsersProvider is the factory that hands out
 * instances of this class.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms;

import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.ABankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.AbrParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.AkbarsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.AlfaBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.AlinmaBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.AlRajhiBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.AvangardNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.AversParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.BankSpbParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.TochkaSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.BccKzParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.BcsBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.BelApbParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.AsbByParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.BelinvestParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.BelVebParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.BlOnlineParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.BnbBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.CardsMobileSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.CityBankNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.CoalmetbankSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.CornerCardParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.CreditDneprParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.DebixPlusParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.DeutscheBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.EkiParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.EmiratesNbdParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.GazpromBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.GlobusParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.GosbankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.HalykBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.HomeCreditNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.HumocardParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.KapitalBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.KaspiKzParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.KubanKreditParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.MagnitPayParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.MegafonBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.BankMillenniumParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.MirPayParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.MkbNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.ModulbankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.MonobankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.MtsBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.OschadBankSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.OtkritieNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.OtpBankSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.OzonCardParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.PayeerParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.PochtaBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.PriorbankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.PrivatBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.PsbParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.PumbParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.QiwiParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.RaiffeisenParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.RiyadBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.RnBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.RncbParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.RosbankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.RshbNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.SamsungPayParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.SberbankNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.ScbplNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.SkbBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.SmartSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.AlAhliSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.SovcombankSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.StcPayParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.SwisscardNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.TelecardParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.TinkoffParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.TwintSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.UbrrParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.UkrsibParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.UniCreditParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.UralsibParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.UrPayParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.VbrrBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.VostBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.VtbSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.YandexMoneyParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.YapealParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks.AbonentPaymentParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.ProviderParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.SberbankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.VostbankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.SviazBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.RgsBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.SovcomBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.MtsBankSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.OtpBankNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.LockoBankNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.NsNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.BeelineParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.MtBankSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.RshbSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.BankTochkaParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.RsbExpenseParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.FortebankTransferParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.CoalmetBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.PscBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.HalykbankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.KiwiParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.MbankNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.SmpBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.BankSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.BankOrangeSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.MInbSmsParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.EmbParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.CeBankParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.EubankExpenseParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.ZskbNotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.EnergBankParser;

/**
 * Has no fields, so making several instances or calling createParsers repeatedly changes nothing
 * except the number of objects allocated.
 */
public class NotificationParsers {

    /**
     * Returns a newly allocated array on each call, with elements in the order written below: the
     * directly constructed parsers first, then the ProviderParser entries. The array type is
     * AbstractTransactionParser[], so every entry, ProviderParser included, must be a subtype of
     * AbstractTransactionParser or the initializer will not compile. Nothing here checks for
     * duplicates, so a class listed twice yields two separate instances.
     */
    public AbstractTransactionParser[] createParsers() {
        // Several simple class names exist both in the imported banks package and in the parsers
        // package. The imports bind each such simple name to the banks class, so a ProviderParser
        // entry that needs the other class must write its fully qualified name. Otherwise the
        // simple name silently resolves to the imported class. One source can therefore appear in
        // both runs, and the two entries refer to different classes. Each ProviderParser receives
        // the Class object itself rather than an instance, and its key string is passed exactly as
        // written, upper-case keys beside mixed-case ones.
        return new AbstractTransactionParser[]{
                new ABankParser(),
                new AbrParser(),
                new AkbarsParser(),
                new AlfaBankParser(),
                new AlinmaBankParser(),
                new AlRajhiBankParser(),
                new AvangardNotificationParser(),
                new AversParser(),
                new BankSpbParser(),
                new TochkaSmsParser(),
                new BccKzParser(),
                new BcsBankParser(),
                new BelApbParser(),
                new AsbByParser(),
                new BelinvestParser(),
                new BelVebParser(),
                new BlOnlineParser(),
                new BnbBankParser(),
                new CardsMobileSmsParser(),
                new CityBankNotificationParser(),
                new CoalmetbankSmsParser(),
                new CornerCardParser(),
                new CreditDneprParser(),
                new DebixPlusParser(),
                new DeutscheBankParser(),
                new EkiParser(),
                new EmiratesNbdParser(),
                new GazpromBankParser(),
                new GlobusParser(),
                new GosbankParser(),
                new HalykBankParser(),
                new HomeCreditNotificationParser(),
                new HumocardParser(),
                new KapitalBankParser(),
                new KaspiKzParser(),
                new KubanKreditParser(),
                new MagnitPayParser(),
                new MegafonBankParser(),
                new BankMillenniumParser(),
                new MirPayParser(),
                new MkbNotificationParser(),
                new ModulbankParser(),
                new MonobankParser(),
                new MtsBankParser(),
                new OschadBankSmsParser(),
                new OtkritieNotificationParser(),
                new OtpBankSmsParser(),
                new OzonCardParser(),
                new PayeerParser(),
                new PochtaBankParser(),
                new PriorbankParser(),
                new PrivatBankParser(),
                new PsbParser(),
                new PumbParser(),
                new QiwiParser(),
                new RaiffeisenParser(),
                new RiyadBankParser(),
                new RnBankParser(),
                new RncbParser(),
                new RosbankParser(),
                new RshbNotificationParser(),
                new SamsungPayParser(),
                new SberbankNotificationParser(),
                new ScbplNotificationParser(),
                new SkbBankParser(),
                new SmartSmsParser(),
                new AlAhliSmsParser(),
                new SovcombankSmsParser(),
                new StcPayParser(),
                new SwisscardNotificationParser(),
                new TelecardParser(),
                new TinkoffParser(),
                new TwintSmsParser(),
                new UbrrParser(),
                new UkrsibParser(),
                new UniCreditParser(),
                new UralsibParser(),
                new UrPayParser(),
                new VbrrBankParser(),
                new VostBankParser(),
                new VtbSmsParser(),
                new YandexMoneyParser(),
                new YapealParser(),
                new AbonentPaymentParser(),

                // Parsers bound to a provider key
                new ProviderParser("SBERBANK", SberbankParser.class),
                new ProviderParser("VTB", ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.VtbSmsParser.class),
                new ProviderParser("POCHTABANK", ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.PochtaBankParser.class),
                new ProviderParser("VOSTBANK", VostbankParser.class),
                new ProviderParser("SVIAZ-BANK", SviazBankParser.class),
                new ProviderParser("TELECARD", ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.TelecardParser.class),
                new ProviderParser("RGSBANK", RgsBankParser.class),
                new ProviderParser("SOVCOM-BANK", SovcomBankParser.class),
                new ProviderParser("MTSBANK", MtsBankSmsParser.class),
                new ProviderParser("OTPBank", OtpBankNotificationParser.class),
                new ProviderParser("LOCKOBANK", LockoBankNotificationParser.class),
                new ProviderParser("NS", NsNotificationParser.class),
                new ProviderParser("BEELINE", BeelineParser.class),
                new ProviderParser("MTBANK", MtBankSmsParser.class),
                new ProviderParser("OTKRITIE", ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.OtkritieNotificationParser.class),
                new ProviderParser("RSHB", RshbSmsParser.class),
                new ProviderParser("BankTochka", BankTochkaParser.class),
                new ProviderParser("RSB", RsbExpenseParser.class),
                new ProviderParser("FORTEBANK", FortebankTransferParser.class),
                new ProviderParser("COALMETBANK", CoalmetBankParser.class),
                new ProviderParser("PSCBANK", PscBankParser.class),
                new ProviderParser("HALYKBANK", HalykbankParser.class),
                new ProviderParser("Kiwi", KiwiParser.class),
                new ProviderParser("MBANK", MbankNotificationParser.class),
                new ProviderParser("SMPBANK", SmpBankParser.class),
                new ProviderParser("BANK", BankSmsParser.class),
                new ProviderParser("URALSIB", ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.UralsibParser.class),
                new ProviderParser("ROSBANK", ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.RosbankParser.class),
                new ProviderParser("BankOrange", BankOrangeSmsParser.class),
                new ProviderParser("UniCredit", ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.UniCreditParser.class),
                new ProviderParser("MInB", MInbSmsParser.class),
                new ProviderParser("EMB", EmbParser.class),
                new ProviderParser("RNCB", ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.RncbParser.class),
                new ProviderParser("CEBank", CeBankParser.class),
                new ProviderParser("Eubank", EubankExpenseParser.class),
                new ProviderParser("PSB", ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.PsbParser.class),
                new ProviderParser("ZSKB", ZskbNotificationParser.class),
                new ProviderParser("EnergBank", EnergBankParser.class)
        };
    }
}
