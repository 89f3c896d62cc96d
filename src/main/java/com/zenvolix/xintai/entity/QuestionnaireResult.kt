/*
 * Has no fields; only its type and identity set an instance apart.
 */
package com.zenvolix.xintai.entity

class QuestionnaireResult
