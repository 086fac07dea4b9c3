/*
 * Stand-in for Qiyu's customer-service SDK, which no registry serves: where a chat comes from.
 */
package com.qiyukf.unicorn.api

class ConsultSource(var uri: String, var title: String, var custom: String) {
    var faqGroupId = 0L
}
