/*
 * Empty root that makes every subclass usable as Serializable.
 */
package com.welbelor.rongtou.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
