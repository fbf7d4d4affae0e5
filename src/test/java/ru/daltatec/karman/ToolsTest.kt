package ru.daltatec.karman

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.daltatec.karman.net.GatewayClient
import ru.daltatec.karman.tools.ImageGenerateTool
import ru.daltatec.karman.tools.ReadUrlTool
import ru.daltatec.karman.tools.ToolRegistry
import ru.daltatec.karman.tools.WebAnswerTool
import ru.daltatec.karman.tools.WebSearchTool

@RunWith(AndroidJUnit4::class)
class ToolsTest {
    private fun registry(url: String) = GatewayClient(url).let { g ->
        ToolRegistry().apply {
            register(WebSearchTool(g)); register(WebAnswerTool(g)); register(ReadUrlTool(g))
            register(ImageGenerateTool(g) { "black-forest-labs/flux.2-klein-4b" to "64x64" })
        }
    }

    private fun ToolRegistry.run(name: String, vararg args: Pair<String, String>) = runBlocking {
        execute(name, JsonObject(args.associate { (k, v) -> k to JsonPrimitive(v) }))
    }

    private val up by lazy { Gateway.ensure(); registry(BuildConfig.GATEWAY_URL) }

    @Test fun webSearchListsHitsForTheQuery() {
        val out = up.run("web_search", "query" to "корутины kotlin")
        assertTrue(out, out.startsWith("Поиск (Google):\n\n1. Язык Kotlin") && "/pages/weather" !in out)
    }

    @Test fun webAnswerQuotesThePageWithSources() {
        val out = up.run("web_answer", "query" to "погода завтра")
        assertTrue(out, out.contains("облачно") && out.contains("Источники:\n1. Погода в Москве"))
    }

    @Test fun readUrlReturnsPageTextWithoutTags() {
        val out = up.run("read_url", "url" to "${BuildConfig.GATEWAY_URL}/pages/compose", "max_chars" to "1000")
        assertTrue(out, out.contains("Jetpack Compose — декларативный") && "<p>" !in out)
    }

    @Test fun imageGenerateSavesPngAndReturnsMarker() {
        val out = up.run("image_generate", "prompt" to "синее море")
        val path = Regex("\\[\\[IMAGE:([^|]+)\\|синее море\\|").find(out)!!.groupValues[1]
        val png = File(path)
        assertEquals(File(KarmanApp.appContext.filesDir, "generated"), png.parentFile)
        assertTrue(png.readBytes().copyOfRange(1, 4).decodeToString() == "PNG")
    }

    @Test fun gatewayDownGivesToolErrors() {
        val down = registry("http://127.0.0.1:9")
        for (name in listOf("web_search", "web_answer", "read_url")) {
            val out = down.run(name, "query" to "погода", "url" to "http://127.0.0.1:9/x")
            assertTrue(out, out.startsWith("ОШИБКА «$name»"))
        }
        assertTrue(down.run("image_generate", "prompt" to "кот").startsWith("ОШИБКА"))
        assertEquals("ОШИБКА: не передан query", down.run("web_search"))
    }
}
