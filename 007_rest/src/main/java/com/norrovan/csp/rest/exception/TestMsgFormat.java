/*
 * Run through main, prints a JSON-like string before and after quoting its braces, then builds a
 * MessageFormat from the result.
 */
package com.norrovan.csp.rest.exception;

import com.norrovan.csp.common.base.util.ValidateAccess;

import java.text.MessageFormat;

/**
 * Test localized error msg format
 * 
 */
@ValidateAccess
public class TestMsgFormat {
    void test(){
        String localizedStr = "{\"Values\":[\"0.6\",\"0.8\"],\"FieldName\":\"WinLossProbability\",\"Operator\":\"between\"}";
        System.out.println(localizedStr);
        // Braces are quoted so MessageFormat reads them as literal text instead of argument
        // placeholders.
        localizedStr = localizedStr.replaceAll("\\{", "'{'");
        localizedStr = localizedStr.replaceAll("\\}", "'}'" );
        System.out.println(localizedStr);
        
        new MessageFormat(localizedStr);
        
    }
    public static void main(String[] args) {
        new TestMsgFormat().test();
    }
}
