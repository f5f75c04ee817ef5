/*
 * A list type holding parsed advertisement data records.
 */
package com.telmeno.advertisement;

import java.util.ArrayList;

public class AdvertisementList extends ArrayList<AdvertisementData> {
}
