/* Stand-in for Huawei Mobile Services (com.huawei.hms.iap), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {
    public IapApiException(Status status) {
        super(status);
    }

    public Status getStatus() {
        return status;
    }
}
