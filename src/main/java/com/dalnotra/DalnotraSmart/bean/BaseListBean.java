/*
 * Serializable base type that declares no fields or methods of its own.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class BaseListBean implements Serializable {
}
