package com.el.core.security.example;

import com.el.core.security.SecurityFilterPathProvider;
import com.el.core.security.auth.AuthListener;
import com.el.core.security.auth.AuthRealm;
import com.el.core.security.filters.CustomFilter;
import com.el.core.security.filters.CustomFilterProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.realm.SimpleAccountRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.web.servlet.AdviceFilter;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@SpringBootApplication
public class ExampleApplication implements AuthListener, SecurityFilterPathProvider, CustomFilterProvider {

    private static final Logger log = LoggerFactory.getLogger(ExampleApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public AuthRealm exampleRealm() {
        ExampleRealm realm = new ExampleRealm();
        // Alice holds role admin and bob role user; both use the password secret.
        realm.addAccount("alice", "secret", "admin");
        realm.addAccount("bob", "secret", "user");
        return realm;
    }

    /**
     * Listener callbacks log the principal for each success or failure.
     */
    public void onSuccess(AuthenticationToken token, AuthenticationInfo info) {
        log.info("login: {}", token.getPrincipal());
    }

    public void onFailure(AuthenticationToken token, AuthenticationException ae) {
        log.info("failed login: {}", token.getPrincipal());
    }

    /**
     * Logout needs no action here.
     */
    public void onLogout(PrincipalCollection principals) {
    }

    public Map<String, String> filterPaths() {
        Map<String, String> paths = new LinkedHashMap<>();
        paths.put("/login", "anon");
        paths.put("/admin/**", "antiCsrf, anyRoles[admin]");
        paths.put("/**", "antiCsrf, authc, example");
        return paths;
    }

    public List<CustomFilter> filters() {
        return List.of(new ExampleFilter());
    }

    @PostMapping("/login")
    public String login(String user, String password) {
        // Wrong credentials throw AuthenticationException, which loginFailed turns into 401.
        SecurityUtils.getSubject().login(new UsernamePasswordToken(user, password));
        return user;
    }

    @GetMapping({"/hello", "/admin/hello"})
    public String hello() {
        // String.valueOf turns a missing principal into the text null.
        return String.valueOf(SecurityUtils.getSubject().getPrincipal());
    }

    /**
     * Failed logins become an empty 401 response.
     */
    @ExceptionHandler(AuthenticationException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public void loginFailed() {
    }

    /**
     * A SimpleAccountRealm typed as AuthRealm so it fits the list of realms that
     * AuthRealmsSecurityManager takes.
     */
    static class ExampleRealm extends SimpleAccountRealm implements AuthRealm {
    }

    static class ExampleFilter extends AdviceFilter implements CustomFilter {

        public String getFilterName() {
            return "example";
        }

        /**
         * Sets X-Example on every request it sees and always continues the chain by returning
         * true.
         */
        protected boolean preHandle(ServletRequest request, ServletResponse response) {
            WebUtils.toHttp(response).setHeader("X-Example", "on");
            return true;
        }
    }
}
