package com.rallador.assistant.app.pay.bean;

/**
 * 支付宝支付
 */
public class ALIPAYBean {
}
