package ru.quabenix.financialarchitect.payment;

import g.a.p;

import java.util.List;

import l.r;
import l.z.c_2;
import l.z.e_2;
import l.z.f_2;
import l.z.m;

import ru.quabenix.financialarchitect.payment.option.PaymentOption;
import ru.quabenix.financialarchitect.payment.option.PaymentRequest;

public interface PaymentApi {

    @f_2("/v2/payments.json")
    p<r<List<PaymentOption>>> getPaymentOptions();

    @e_2 @m("/v1/payment")
    p<r<PaymentRequest>> createPayment(@c_2("code") String code);

}
