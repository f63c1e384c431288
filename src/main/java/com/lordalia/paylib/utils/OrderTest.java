/*
 * Declares three instance methods that throw Exception but have empty bodies.
 */
package com.lordalia.paylib.utils;

public class OrderTest {
    public  void prePay() throws Exception{}

    public  void config() throws Exception{}
    public  void query() throws Exception{}

}
