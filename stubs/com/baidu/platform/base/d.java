// Stand-in for the Baidu search SDK's internal result callback (com.baidu.platform.base.d), which
// com.baidu.platform.core.a.DistrictResultListener implements: a(result) hands over one answer.
package com.baidu.platform.base;

public interface d<T> {
    void a(T result);
}
