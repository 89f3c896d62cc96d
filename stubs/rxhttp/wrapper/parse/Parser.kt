// Stand-in for the RxHttp library (not served here): turns an HTTP answer into a value.
package rxhttp.wrapper.parse

import okhttp3.Response

interface Parser<T> {
    fun onParse(response: Response): T
}
