package app.reflect

import com.assaabloy.mobilekeys.api.SeosResource

class ResourceReader(@JvmField val resource: SeosResource) : () -> Any?{
    override fun invoke(): Any? {
        return resource.read()
    }
}
