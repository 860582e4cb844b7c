/*
 * Part of the backend stand-in (see Backend).
 */
package backend;

class OrderService {
	static void register() throws Exception {
	}
}
