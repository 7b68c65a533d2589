/*
 * Boots ExampleApplication with MockMvc and checks the filter chains end to end: login sessions,
 * 401 versus 403 outcomes, the anti-CSRF token rule, CORS preflight headers, and how the security
 * manager wires its realms, listeners and resolver. A nested class reruns requests with the token
 * check switched off and a custom AuthcChecker bean.
 */
package com.el.core.security;

import com.el.core.security.auth.AuthListener;
import com.el.core.security.auth.AuthRealm;
import com.el.core.security.auth.AuthRealmsSecurityManager;
import com.el.core.security.example.ExampleApplication;

import java.util.List;

import javax.servlet.http.Cookie;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.permission.PermissionResolver;
import org.apache.shiro.realm.AuthorizingRealm;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
class SecurityConfigTest {

    @Autowired
    MockMvc mvc;

    static MockHttpSession login(MockMvc mvc, String user) throws Exception {
        return (MockHttpSession) mvc.perform(post("/login").param("user", user).param("password", "secret"))
                .andExpect(header().doesNotExist("X-Example")).andReturn().getRequest().getSession();
    }

    /**
     * Returns just the HTTP status so tests can compare plain codes.
     */
    int code(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getStatus();
    }

    /**
     * The cookie is always t, so token t makes a matching pair and any other token a mismatch.
     */
    static MockHttpServletRequestBuilder xsrf(String path, String token) {
        return get(path).header("X-XSRF-TOKEN", token).cookie(new Cookie("XSRF-TOKEN", "t"));
    }

    @Test
    void pathChains() throws Exception {
        // Without a session, antiCsrf passes but authc fails, giving 401; with bob logged in the
        // whole chain passes.
        assertEquals(401, code(xsrf("/hello", "t")));
        assertEquals(200, code(xsrf("/hello", "t").session(login(mvc, "bob"))));
    }

    @Test
    void anyRoles() throws Exception {
        assertEquals(401, code(xsrf("/admin/hello", "t")));
        assertEquals(403, code(xsrf("/admin/hello", "t").session(login(mvc, "bob"))));
        assertEquals(200, code(xsrf("/admin/hello", "t").session(login(mvc, "alice"))));
    }

    @Test
    void antiCsrf() throws Exception {
        MockHttpSession bob = login(mvc, "bob");
        // Logged in but without the header, the request fails at antiCsrf, which runs before
        // authc, so the answer is 403 rather than 401.
        assertEquals(403, code(get("/hello").session(bob)));
        assertEquals(403, code(xsrf("/hello", "x").session(bob)));
        // A request that passes every check reaches the example filter, which sets X-Example.
        mvc.perform(xsrf("/hello", "t").session(bob)).andExpect(header().string("X-Example", "on"));
    }

    @Test
    void securityManager() {
        AuthListener listener = mock(AuthListener.class);
        PermissionResolver resolver = mock(PermissionResolver.class);
        AuthRealm realm = new ExampleApplication().exampleRealm();
        AuthRealmsSecurityManager manager = new AuthRealmsSecurityManager(List.of(realm), resolver, List.of(listener));
        // An empty password fails and fires the listener's onFailure; the next call with the right
        // password fires onSuccess.
        assertThrows(AuthenticationException.class, () -> manager.authenticate(new UsernamePasswordToken("bob", "")));
        verify(listener).onFailure(any(), any());
        manager.authenticate(new UsernamePasswordToken("bob", "secret"));
        verify(listener).onSuccess(any(), any());
        // The resolver set on the manager reaches the realm itself.
        assertSame(resolver, ((AuthorizingRealm) realm).getPermissionResolver());
    }

    @Test
    void cors() throws Exception {
        // A preflight from the allowed origin gets that origin echoed back and el-result-code
        // exposed; the preflight from another origin below is refused with 403.
        mvc.perform(options("/hello").header("Origin", "http://localhost:3000").header("Access-Control-Request-Method", "GET"))
                .andExpect(header().string("Access-Control-Allow-Origin", "http://localhost:3000"))
                .andExpect(header().string("Access-Control-Expose-Headers", "el-result-code"));
        assertEquals(403, code(options("/hello").header("Origin", "http://a.test").header("Access-Control-Request-Method", "GET")));
    }

    /**
     * Builds a bare request with the given header and cookies and applies the token rule to it
     * directly.
     */
    static boolean check(String token, Cookie... cookies) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("X-XSRF-TOKEN", token);
        request.setCookies(cookies);
        return SecurityUtil.checkXsrfToken(request);
    }

    @Test
    void checkXsrfToken() {
        // Cases in order: no header and no cookie; empty header with an empty cookie, rejected
        // because empty tokens never pass; token with no cookie; mismatch; match.
        assertFalse(SecurityUtil.checkXsrfToken(new MockHttpServletRequest()));
        assertFalse(check("", new Cookie("XSRF-TOKEN", "")));
        assertFalse(check("t"));
        assertFalse(check("t", new Cookie("XSRF-TOKEN", "x")));
        assertTrue(check("t", new Cookie("XSRF-TOKEN", "t")));
    }

    /**
     * Nested context with security.xsrf-enabled=false and the Refusing config imported; it gets
     * its own MockMvc.
     */
    @Nested
    @AutoConfigureMockMvc
    @Import(Refusing.class)
    @TestPropertySource(properties = "security.xsrf-enabled=false")
    class OwnAuthcChecker {

        @Autowired
        MockMvc mvc;

        @Test
        void xsrfDisabledAndOwnChecker() throws Exception {
            // With the token check off, a plain GET with a login gets 200 and no header is needed.
            mvc.perform(get("/hello").session(login(mvc, "bob"))).andExpect(status().isOk());
            // The refuse parameter, even when empty, makes the imported checker reject the
            // request, so authc answers 401.
            mvc.perform(get("/hello").param("refuse", "").session(login(mvc, "bob"))).andExpect(status().isUnauthorized());
        }
    }

    // replaces AuthcChecker.OK
    static class Refusing {

        @Bean
        AuthcChecker refuseParameter() {
            // getParameter returns "" for an empty parameter, not null, so a request with refuse
            // present at all is refused.
            return request -> request.getParameter("refuse") == null;
        }
    }
}
