/**
 * Tags the v1_0 package with Version "1.0", the same version that prefixes every controller path
 * in this package.
 */
@Version("1.0")
package com.norrovan.csp.rest.controller.v1_0;

import com.norrovan.csp.rest.controller.annotations.Version;
