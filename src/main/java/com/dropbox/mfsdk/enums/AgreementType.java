package com.dropbox.mfsdk.enums;

/**
 * 协议类型: the texts of the agreement answer, by field name.
 */
public enum AgreementType {
    terms, policy, rules
}
