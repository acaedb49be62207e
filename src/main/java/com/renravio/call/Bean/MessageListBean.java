/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.renravio.call.Bean;

public class MessageListBean {
}
